package raltetia.Strafes.mlib.main;

import raltetia.Strafes.mlib.apis.CompatibilityAPI;
import raltetia.Strafes.mlib.apis.ContainerAPI;
import raltetia.Strafes.mlib.apis.InventoryAPI;
import raltetia.Strafes.mlib.apis.LoggerAPI;
import raltetia.Strafes.mlib.apis.MathAPI;
import raltetia.Strafes.mlib.apis.MessagesAPI;
import raltetia.Strafes.mlib.apis.NmsAPI;
import raltetia.Strafes.mlib.apis.PacketAPI;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The library object that a plugin builds for itself, holding that plugin and one instance of each
 * API. LoggerAPI is built first, because MessagesAPI merges the messages file as soon as it is built.
 */
public class MLib {

	private JavaPlugin plugin;
	private LoggerAPI loggerAPI;
	private MathAPI mathAPI;
	private CompatibilityAPI compatibilityAPI;
	private NmsAPI nmsAPI;
	private PacketAPI packetAPI;
	private ContainerAPI containerAPI;
	private MessagesAPI messagesAPI;

	public MLib(JavaPlugin plugin) {
		this.plugin = plugin;
		this.loggerAPI = new LoggerAPI(this);
		this.mathAPI = new MathAPI();
		this.compatibilityAPI = new CompatibilityAPI();
		this.nmsAPI = new NmsAPI(this);
		this.packetAPI = new PacketAPI(this);
		this.containerAPI = new ContainerAPI(plugin, this.mathAPI, this.loggerAPI, new InventoryAPI());
		this.messagesAPI = new MessagesAPI(this.loggerAPI, plugin, this);
	}

	/**
	 * The key debug of the plugin's config.yml.
	 */
	public boolean isDebug() {
		return this.plugin.getConfig().getBoolean("debug");
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public LoggerAPI getLoggerAPI() {
		return loggerAPI;
	}

	public MathAPI getMathAPI() {
		return mathAPI;
	}

	public CompatibilityAPI getCompatibilityApi() {
		return compatibilityAPI;
	}

	public NmsAPI getNmsAPI() {
		return nmsAPI;
	}

	public PacketAPI getPacketAPI() {
		return packetAPI;
	}

	public ContainerAPI getContainerAPI() {
		return containerAPI;
	}

	public MessagesAPI getMessagesAPI() {
		return messagesAPI;
	}
}
