package raltetia.Strafes.mlib.apis;

import raltetia.Strafes.mlib.main.MLib;

import org.bukkit.entity.Player;

/**
 * Sends a server packet through the player's handle and its playerConnection, by reflection.
 */
public class PacketAPI {

	private MLib lib;

	public PacketAPI(MLib lib) {
		this.lib = lib;
	}

	public void sendPacket(Player player, Object packet) throws ReflectiveOperationException {
		Object handle = player.getClass().getMethod("getHandle").invoke(player);
		Object connection = handle.getClass().getField("playerConnection").get(handle);
		connection.getClass().getMethod("sendPacket", lib.getNmsAPI().getNMSClass("Packet")).invoke(connection, packet);
	}
}
