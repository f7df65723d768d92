package raltetia.Strafes.mlib.classes.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import raltetia.Strafes.mlib.classes.MamlConfiguration;
import raltetia.Strafes.mlib.classes.Replaceable;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * The message at a path of a MamlConfiguration, one string or a list of lines. Each line gets its &
 * colours, a literal \n as a line break and each replaceable (null slots skipped), with the prefix
 * before it. An unset path has no lines.
 */
public class MultiMessage {

	private MamlConfiguration cnf;
	private String prefix;
	private String path;

	public MultiMessage(MamlConfiguration cnf, String prefix, String path) {
		this.cnf = cnf;
		this.prefix = prefix;
		this.path = path;
	}

	public MultiMessage getMessage() {
		return this;
	}

	public List<String> getMessages(OfflinePlayer p, Replaceable... replaces) {
		Object value = cnf.getConfig().get(path);
		List<String> lines = new ArrayList<String>();
		if (value == null)
			return lines;
		for (Object line : (value instanceof List) ? (List<?>) value : Collections.singletonList(value)) {
			String text = ChatColor.translateAlternateColorCodes('&', line.toString().replace("\\n", "\n"));
			for (Replaceable r : replaces)
				if (r != null)
					text = r.apply(text);
			lines.add(prefix + text);
		}
		return lines;
	}

	public String getMessagesAsString(OfflinePlayer p, Replaceable... replaces) {
		return String.join("\n", getMessages(p, replaces));
	}

	public void sendToPlayer(CommandSender sender, Replaceable... replaces) {
		for (String line : getMessages(sender instanceof OfflinePlayer ? (OfflinePlayer) sender : null, replaces))
			sender.sendMessage(line);
	}
}
