/*
 * Keeps every plugin's messages in one shared messages.yml in an MLib folder beside the plugin's
 * data folder, under messages.<plugin>.prefix and messages.<plugin>.messages.<key>. The
 * constructor merges the messages bundled in the plugin jar and any older per-plugin messages.yml
 * into that file, adding only keys it does not yet hold, then saves it. Lookups and sends read the
 * lazily loaded shared config through getSharedConfig and render through MultiMessage. sendMessage
 * also applies a cooldown per recipient and key, and sendActionbarMessage picks the Spigot API or
 * raw packets by server version.
 */
package raltetia.Strafes.mlib.apis;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import raltetia.Strafes.mlib.classes.MamlConfiguration;
import raltetia.Strafes.mlib.classes.Pair;
import raltetia.Strafes.mlib.classes.Replaceable;
import raltetia.Strafes.mlib.classes.messages.MultiMessage;
import raltetia.Strafes.mlib.main.MLib;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MessagesAPI {

	private MamlConfiguration cnf = null;
	/**
	 * Last send time in milliseconds for each pair of recipient id and message key, read by the
	 * cooldown in sendMessage.
	 */
	private Map<Pair<String, String>, Long> lastTimeMessages = new HashMap<Pair<String, String>, Long>();
	private MLib lib;
	private LoggerAPI logapi;
	private JavaPlugin pl;

	public MessagesAPI(LoggerAPI logapi, JavaPlugin pl, MLib lib) {
		this.logapi = logapi;
		this.pl = pl;
		this.lib = lib;
		updateNewConfig();
	}

	/**
	 * 
	 * Gets the messages
	 * 
	 */

	private Map<String, Object> getMessagesFrom(ConfigurationSection sect) {
		HashMap<String, Object> messages = new HashMap<String, Object>();
		// Only direct children are copied; a nested section is kept as a single value under its
		// key.
		for (String s : sect.getKeys(false))
			messages.put(s, sect.get(s));
		return messages;
	}

	public List<String> getPluginListMessage(String message, OfflinePlayer p, Replaceable... replaces) {
		MultiMessage msg = new MultiMessage(getSharedConfig(), "", "messages." + pl.getName() + ".messages." + message);
		return msg.getMessage().getMessages(p, replaces);
	}

	public List<String> getPluginListMessage(String message, Replaceable... replaces) {
		return getPluginListMessage(message, null, replaces);
	}

	public String getPluginMessage(String message, boolean prefix, Player p, Replaceable... replaces) {
		MultiMessage msg = new MultiMessage(getSharedConfig(), (prefix) ? getPluginPrefix() : "",
				"messages." + pl.getName() + ".messages." + message);
		// An unset key logs a warning and yields an empty string instead of text.
		if (!getSharedConfig().isSet("messages." + pl.getName() + ".messages." + message)) {
			lib.getLoggerAPI().warn("Invalid message " + message + " was called.");
			return "";
		}
		return msg.getMessage().getMessagesAsString(p, replaces);
	}

	public String getPluginMessage(String message, boolean prefix, Replaceable... replaces) {
		return getPluginMessage(message, prefix, null, replaces);
	}

	public String getPluginMessage(String message, Player p, Replaceable... rpl) {
		return getPluginMessage(message, false, p, rpl);
	}

	public String getPluginMessage(String message, Replaceable... replaces) {
		return getPluginMessage(message, false, null, replaces);
	}

	/**
	 * Turns alternating key/value arguments into placeholders: ("player", "Bob", "amount", 3)
	 * gives %player% with Bob and %amount% with 3. Null entries are overwritten with the text null
	 * in the caller's array, an odd trailing argument is dropped, and an empty key leaves its
	 * array slot null.
	 */
	private Replaceable[] convertVarargs(String message, Object... args) {
		Replaceable[] res = new Replaceable[args.length / 2];
		if (args.length % 2 != 0)
			lib.getLoggerAPI().warn("Method " + message + " defines invalid varargs!");
		for (int i = 0; i < args.length - 1; i += 2) {
			if (args[i] == null)
				args[i] = "null";
			if (args[i + 1] == null)
				args[i + 1] = "null";
			String toRep = args[i].toString();
			if (!(args[i] instanceof String))
				lib.getLoggerAPI().warn("Method " + message + " defines invalid vararg at index " + i + "!");
			if (toRep.length() == 0)
				continue;
			// Percent signs are added only where missing, so "%name" and "name" both become
			// "%name%".
			if (toRep.charAt(0) != '%')
				toRep = "%" + toRep;
			if (toRep.charAt(toRep.length() - 1) != '%')
				toRep = toRep + "%";
			res[i / 2] = new Replaceable(toRep, args[i + 1].toString());
		}
		return res;
	}

	public String getPluginPrefix() {
		// A missing prefix, or any other failure, gives an empty prefix; stored \n escapes become
		// real line breaks.
		try {
			return (ChatColor.translateAlternateColorCodes('&',
					getSharedConfig().getString("messages." + pl.getName() + ".prefix").replace("\\n", "\n")));
		} catch (Exception e) {
			return "";
		}
	}

	public MamlConfiguration getSharedConfig() {
		// Loaded once on first use; a missing folder or file is created empty before loading.
		if (cnf == null) {
			cnf = new MamlConfiguration(lib);
			File parent = new File(this.pl.getDataFolder().getParent() + File.separator + "MLib");
			if (!parent.exists())
				parent.mkdirs();
			File actualConfig = new File(parent.getAbsolutePath() + File.separator + "messages.yml");
			if (!actualConfig.exists())
				try {
					actualConfig.createNewFile();
					this.logapi.information("Created the messages file!", true);
				} catch (IOException e) {
					this.logapi.information("Crashed while making the exception file!", true);
				}
			cnf.load(actualConfig);
		}
		return cnf;
	}

	/**
	 * Expects getSharedConfig to have loaded cnf already, since it reloads into that same object.
	 */
	public void reloadSharedConfig() {
		String path = this.pl.getDataFolder().getParentFile().getAbsolutePath() + File.separator + "MLib"
				+ File.separator + "messages.yml";
		cnf.load(new File(path));
	}

	private void saveSharedConfig() {
		String path = this.pl.getDataFolder().getParentFile().getAbsolutePath() + File.separator + "MLib"
				+ File.separator + "messages.yml";
		if (cnf == null)
			this.logapi.error("Somehow the MamlConfiguration object was null upon saving?", true);
		cnf.save(new File(path));
	}

	/**
	 * 
	 * Sends messages
	 * 
	 */

	public void sendActionbarMessage(String message, CommandSender sender) {
		// Null input and senders that are not players, such as the console, are ignored.
		if (sender != null && message != null) {
			if (!(sender instanceof Player)) {
				return;
			}
			Player player = (Player) sender;
			String nmsVersion = lib.getCompatibilityApi().getNMSVersion();
			message = ChatColor.translateAlternateColorCodes('&', message);
			// When getMajor exceeds 9, Player.Spigot's sendMessage is looked up by reflection and
			// called with the ACTION_BAR type; otherwise an NMS chat packet is built directly.
			if (lib.getCompatibilityApi().getServerVersion().getMajor() > 9) {
				try {
					Player.Spigot psp = player.spigot();
					Method mtd = Player.Spigot.class.getMethod("sendMessage", ChatMessageType.class,
							BaseComponent[].class);
					mtd.invoke(psp, ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));

				} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
						| InvocationTargetException e) {
					e.printStackTrace();
				}
			} else {
				try {
					Class<?> ppoc = lib.getNmsAPI().getNMSClass("PacketPlayOutChat");
					Class<?> chatBaseComponent = lib.getNmsAPI().getNMSClass("IChatBaseComponent");
					Object object;
					// NMS versions starting with v1_8_R build the component from JSON through the
					// serializer; later ones wrap the text in ChatComponentText.
					if (nmsVersion.startsWith("v1_8_R")) {
						Class<?> serializerClass = lib.getNmsAPI().getNMSClass("IChatBaseComponent$ChatSerializer");
						Method method = serializerClass.getDeclaredMethod("a", String.class);
						// Escape backslashes and quotes so the message cannot break out of the JSON string
						object = method.invoke(serializerClass,
								"{'text': '" + message.replace("\\", "\\\\").replace("'", "\\'") + "'}");
					} else {
						Class<?> componentClass = lib.getNmsAPI().getNMSClass("ChatComponentText");
						object = componentClass.getConstructor(String.class).newInstance(message);
					}
					Object packetPlayOutChat = ppoc.getConstructor(chatBaseComponent, byte.class).newInstance(object, (byte) 2);
					lib.getPacketAPI().sendPacket(player, packetPlayOutChat);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void sendMessage(String message, CommandSender sender, Object... replacePairs) {
		sendMessage(message, sender, convertVarargs(message, replacePairs));
	}

	public void sendMessage(String message, CommandSender player, Replaceable... replaces) {
		// Off the main thread, the whole send, cooldown included, is rescheduled onto the main
		// thread.
		if (!Bukkit.isPrimaryThread()) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(pl, () -> {
				sendMessage(message, player, replaces);
			}, 0);
			return;
		}
		String uuid = (player instanceof Player) ? ((Player) player).getUniqueId().toString() : "CONSOLE";
		Pair<String, String> toPut = new Pair<String, String>(uuid, message);
		// With the default 1000 ms delay, a key sent to a player at t=0 is dropped at t=400 and
		// sent again at t=1200. Only sends that pass update the timestamp.
		if (System.currentTimeMillis() - lastTimeMessages.getOrDefault(toPut, 0L) < getAntispamDelay(message))
			return;
		lastTimeMessages.put(toPut, System.currentTimeMillis());
		// Once more than 100 pairs are tracked, the map is cleared, which resets every cooldown at
		// once.
		if (lastTimeMessages.size() > 100)
			lastTimeMessages.clear();
		MultiMessage msg = new MultiMessage(getSharedConfig(), getPluginPrefix(),
				"messages." + pl.getName() + ".messages." + message);
		msg.sendToPlayer(player, replaces);
	}

	/**
	 * 
	 * Antispam handling
	 * 
	 */

	private boolean antispamEnabled = true;
	/**
	 * Cooldown per message key in milliseconds; keys without an entry use 1000.
	 */
	private Map<String, Long> antispamDelays = new HashMap<String, Long>();

	/**
	 * Returns the live map, so changes made through it alter cooldowns directly.
	 */
	public Map<String, Long> getAntispamDelays() {
		return antispamDelays;
	}

	public void setAntispamDelay(String message, long delay) {
		antispamDelays.put(message, delay);
	}

	public long getAntispamDelay(String message) {
		// A zero delay means the elapsed-time check in sendMessage does not block.
		if (!antispamEnabled)
			return 0;
		return antispamDelays.getOrDefault(message, 1000L);
	}

	public void disableAntispam() {
		antispamEnabled = false;
	}

	/**
	 * 
	 * Updates
	 * 
	 */

	private void updateNewConfig() {
		this.logapi.information("Searching for newest config!", true);
		InputStream str = this.pl.getResource("messages.yml");
		// Without a bundled messages.yml, nothing is merged or saved.
		if (str == null) {
			this.logapi.error("Internal config doesn't exist?", true);
			return;
		}
		MamlConfiguration internal = new MamlConfiguration(lib);
		// A parse failure is only printed; merging continues with whatever the internal config
		// holds.
		try (InputStreamReader reader = new InputStreamReader(str)) {
			internal.load(reader);
		} catch (InvalidConfigurationException | IOException e) {
			e.printStackTrace();
		}
		this.logapi.information("Loaded internal config file!", true);
		String prefix = internal.getString("prefix");
		Map<String, Object> currentMsgs = new HashMap<String, Object>();
		try {
			// A missing messages.plugin section surfaces as a NullPointerException and leaves
			// currentMsgs empty.
			currentMsgs = getMessagesFrom(internal.getConfig().getConfigurationSection("messages.plugin"));
		} catch (NullPointerException e) {
			this.logapi.warn(
					"I could not fetch messages.plugin section from plugin! Fix your config schema! ", true);
		}
		// The older per-plugin messages.yml lives in this plugin's own data folder.
		File oldConfig = new File(this.pl.getDataFolder().getAbsolutePath() + File.separator + "messages.yml");
		if (oldConfig.exists()) {
			this.logapi.information("Migrating old messages.yml file! Creating backup at messages.yml.backup");
			MamlConfiguration oldCnf = new MamlConfiguration(lib);
			oldCnf.load(oldConfig);
			String overrideablePrefix = oldCnf.getConfig().getString("prefix", null);
			ConfigurationSection sc = oldCnf.getConfig().getConfigurationSection("messages.plugin");
			Map<String, Object> oldMsgs = (sc == null) ? new HashMap<String, Object>() : getMessagesFrom(sc);
			// Legacy entries and the legacy prefix override the bundled ones before anything
			// reaches the shared file.
			currentMsgs.putAll(oldMsgs);
			if (overrideablePrefix != null)
				prefix = overrideablePrefix;

			// Make a backup
			try {
				// Files.move fails if a backup already exists; the old file then stays in place
				// and is migrated again on the next start.
				Files.move(oldConfig.toPath(), new File(oldConfig.getAbsolutePath() + ".backup").toPath());
				oldConfig.delete();
			} catch (IOException e) {
				this.logapi.information("Something went wrong while renaming the old config!", true);
			}

		}
		// The prefix and messages are written only where the shared file has nothing, so edits
		// already made there survive restarts.
		if (!getSharedConfig().getConfig().isSet("messages." + this.pl.getName() + ".prefix")) {
			getSharedConfig().getConfig().set("messages." + this.pl.getName() + ".prefix", prefix);
			this.logapi.information(
					"Created the shared config for " + this.pl.getName() + "! Watch for MLib/messages.yml");
		}
		int updated = 0;
		for (String s : currentMsgs.keySet()) {
			if (!getSharedConfig().getConfig().isSet("messages." + this.pl.getName() + ".messages." + s)) {
				Object toSet = currentMsgs.get(s);

				// Real line breaks are stored as \n escapes, matching the unescaping in
				// getPluginPrefix; lists are escaped line by line in place.
				if (toSet instanceof String)
					toSet = ((String) toSet).replace("\n", "\\n");
				if (toSet instanceof List) {
					@SuppressWarnings("unchecked")
					List<String> lines = (List<String>) toSet;
					lines.replaceAll(line -> line.replace("\n", "\\n"));
				}
				getSharedConfig().getConfig().set("messages." + this.pl.getName() + ".messages." + s, toSet);
				updated++;
			}
		}
		this.logapi.information("Updated " + updated + " messages!", true);
		// getSharedConfig has already run by this point, so cnf is set when saving.
		saveSharedConfig();
	}
}
