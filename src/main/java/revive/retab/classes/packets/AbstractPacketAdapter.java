/*
 * Declares what a version-specific adapter must provide to send player-list packets to one player.
 * Every method takes the receiving Player first, then one or more wrapper objects describing
 * entries, display names, pings, header and footer, or teams. Callers work only through this type,
 * so each server version supplies its own subclass.
 */
package revive.retab.classes.packets;

import java.util.List;

import org.bukkit.entity.Player;

import revive.retab.classes.packets.wrappers.AddPlayerPacket;
import revive.retab.classes.packets.wrappers.AddPlayerToTeamPacket;
import revive.retab.classes.packets.wrappers.CreateTeamPacket;
import revive.retab.classes.packets.wrappers.HeaderFooterPacket;
import revive.retab.classes.packets.wrappers.RemovePlayerPacket;
import revive.retab.classes.packets.wrappers.TabPacket;
import revive.retab.classes.packets.wrappers.UpdateNamePacket;
import revive.retab.classes.packets.wrappers.UpdatePingPacket;

public abstract class AbstractPacketAdapter {
	public abstract void sendAddPlayerPacket(Player p, AddPlayerPacket... packet);

	public abstract void sendRemovePlayerPacket(Player p, RemovePlayerPacket... packet);
	
	/**
	 * Removes the entry of a live player, given the Player itself instead of a wrapper holding a
	 * profile id.
	 */
	public abstract void sendRemovePlayerPacket(Player p, Player toRemove);

	public abstract void sendUpdateNamePacket(Player p, UpdateNamePacket... packet);

	public abstract void sendUpdatePingPacket(Player p, UpdatePingPacket... packet);

	public abstract void sendHeaderFooterPacket(Player p, HeaderFooterPacket packet);

	public abstract void sendCreateTeamPacket(Player p, CreateTeamPacket packet);

	public abstract void sendAddToTeamPacket(Player p, AddPlayerToTeamPacket... packet);

	/**
	 * Takes a mixed list of wrappers, leaving it to the subclass how they are grouped and sent.
	 */
	public abstract void sendAllPackets(Player p, List<TabPacket> packet);
}
