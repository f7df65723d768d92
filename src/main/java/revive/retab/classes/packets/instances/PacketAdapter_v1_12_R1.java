/*
 * Turns wrapper objects into 1.12 server packets and writes them to a player's connection.
 * Player-info packets are made with the no-argument constructor. Their private action field "a"
 * and row list "b" are then filled by reflection, and each PlayerInfoData row is built through a
 * looked-up constructor. Team and header/footer packets are filled the same way, through setField
 * or direct field access. sendAllPackets sorts a mixed list by wrapper type so each kind goes out
 * as a single packet.
 */
package revive.retab.classes.packets.instances;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_12_R1.EnumGamemode;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.IChatBaseComponent.ChatSerializer;
import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo.EnumPlayerInfoAction;
import net.minecraft.server.v1_12_R1.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_12_R1.PacketPlayOutScoreboardTeam;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.json.simple.JSONValue;

import revive.retab.classes.packets.AbstractPacketAdapter;
import revive.retab.classes.packets.wrappers.AddPlayerPacket;
import revive.retab.classes.packets.wrappers.AddPlayerToTeamPacket;
import revive.retab.classes.packets.wrappers.CreateTeamPacket;
import revive.retab.classes.packets.wrappers.HeaderFooterPacket;
import revive.retab.classes.packets.wrappers.RemovePlayerPacket;
import revive.retab.classes.packets.wrappers.TabPacket;
import revive.retab.classes.packets.wrappers.UpdateNamePacket;
import revive.retab.classes.packets.wrappers.UpdatePingPacket;

public class PacketAdapter_v1_12_R1 extends AbstractPacketAdapter {

	/**
	 * Sends one ADD_PLAYER packet with a row per wrapper. Each row holds the skin profile built
	 * for the wrapper's profile id, its ping, creative game mode, and the name with '&' codes
	 * translated. With no wrappers, a packet with an empty row list is sent.
	 */
	@Override
	public void sendAddPlayerPacket(Player p, AddPlayerPacket... packet) {

		try {
			// The action and the entry list are private fields, so they are set via reflection
			PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo();
			Field actionType = info.getClass().getDeclaredField("a");
			actionType.setAccessible(true);
			actionType.set(info, EnumPlayerInfoAction.ADD_PLAYER);

			// The looked-up constructor takes the enclosing packet as its first parameter, which
			// is why info is passed to newInstance for every row.
			Class<?> c = Class.forName("net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo$PlayerInfoData");

			List<Object> infoDatas = new ArrayList<>();

			for (AddPlayerPacket entry : packet) {
				// The name is escaped for the JSON text, so a quote or backslash in the name
				// arrives as it is.
				IChatBaseComponent cmp = ChatSerializer
						.a("{\"text\": \"" + JSONValue.escape(ChatColor.translateAlternateColorCodes('&', entry.getName())) + "\"}");
				// The constructor is looked up again for each entry; if it is missing,
				// NoSuchMethodException ends the whole method and no rows are sent.
				Object data = c
						.getConstructor(PacketPlayOutPlayerInfo.class, GameProfile.class, int.class,
								EnumGamemode.class, IChatBaseComponent.class)
						.newInstance(info, entry.getSkin().createProfile(entry.getProfileId()), entry.getPing(),
								EnumGamemode.CREATIVE, cmp);
				infoDatas.add(data);
			}

			// The packet's row list is replaced by this new list, not appended to.
			Field datas = info.getClass().getDeclaredField("b");
			datas.setAccessible(true);
			datas.set(info, infoDatas);

			sendPacket(p, info);

		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException
				| ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
			// On any reflection error the stack trace is printed and nothing is sent to p.
			e.printStackTrace();
		}

	}

	/**
	 * Uses the public constructor with the target's server handle, so no reflection is needed;
	 * both players must be CraftPlayer instances or the cast throws ClassCastException.
	 */
	@Override
	public void sendRemovePlayerPacket(Player p, Player toRemove) {
		PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo(EnumPlayerInfoAction.REMOVE_PLAYER,
				((CraftPlayer) toRemove).getHandle());
		sendPacket(p, info);
	}

	/**
	 * Builds REMOVE_PLAYER rows that carry only each wrapper's profile id; the empty profile name,
	 * ping 1, game mode and blank text are fixed values.
	 */
	@Override
	public void sendRemovePlayerPacket(Player p, RemovePlayerPacket... packet) {
		try {
			// One blank text component is shared by every row.
			IChatBaseComponent cmp = ChatSerializer.a("{\"text\": \"\"}");
			PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo();
			Field actionType = info.getClass().getDeclaredField("a");
			actionType.setAccessible(true);
			actionType.set(info, EnumPlayerInfoAction.REMOVE_PLAYER);

			Class<?> c = Class.forName("net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo$PlayerInfoData");

			List<Object> infoDatas = new ArrayList<>();

			for (RemovePlayerPacket entry : packet) {
				Object data = c
						.getConstructor(PacketPlayOutPlayerInfo.class, GameProfile.class, int.class,
								EnumGamemode.class, IChatBaseComponent.class)
						.newInstance(info, new GameProfile(entry.getProfileId(), ""), 1, EnumGamemode.CREATIVE, cmp);
				infoDatas.add(data);
			}

			Field datas = info.getClass().getDeclaredField("b");
			datas.setAccessible(true);
			datas.set(info, infoDatas);

			sendPacket(p, info);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException
				| ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends UPDATE_DISPLAY_NAME rows keyed by profile id. Unlike the add path, '&' codes are not
	 * translated here, so a new name "a&cb" is shown literally with its ampersand.
	 */
	@Override
	public void sendUpdateNamePacket(Player p, UpdateNamePacket... packet) {
		try {
			PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo();
			Field actionType = info.getClass().getDeclaredField("a");
			actionType.setAccessible(true);
			actionType.set(info, EnumPlayerInfoAction.UPDATE_DISPLAY_NAME);

			Class<?> c = Class.forName("net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo$PlayerInfoData");

			List<Object> infoDatas = new ArrayList<>();
			for (UpdateNamePacket entry : packet) {
				IChatBaseComponent cmp = ChatSerializer.a("{\"text\": \"" + JSONValue.escape(entry.getNewName()) + "\"}");
				Object data = c
						.getConstructor(PacketPlayOutPlayerInfo.class, GameProfile.class, int.class,
								EnumGamemode.class, IChatBaseComponent.class)
						.newInstance(info, new GameProfile(entry.getProfileId(), ""), 1, EnumGamemode.CREATIVE, cmp);
				infoDatas.add(data);
			}

			Field datas = info.getClass().getDeclaredField("b");
			datas.setAccessible(true);
			datas.set(info, infoDatas);

			sendPacket(p, info);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException
				| ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends UPDATE_LATENCY rows; only the int argument changes per row, taken from the wrapper's
	 * new ping, while name and text stay fixed.
	 */
	@Override
	public void sendUpdatePingPacket(Player p, UpdatePingPacket... packet) {

		try {
			IChatBaseComponent cmp = ChatSerializer.a("{\"text\": \"\"}");
			PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo();
			Field actionType = info.getClass().getDeclaredField("a");
			actionType.setAccessible(true);
			actionType.set(info, EnumPlayerInfoAction.UPDATE_LATENCY);

			Class<?> c = Class.forName("net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo$PlayerInfoData");

			List<Object> infoDatas = new ArrayList<>();
			for (UpdatePingPacket entry : packet) {
				Object data = c
						.getConstructor(PacketPlayOutPlayerInfo.class, GameProfile.class, int.class,
								EnumGamemode.class, IChatBaseComponent.class)
						.newInstance(info, new GameProfile(entry.getProfileId(), ""), entry.getNewPing(), EnumGamemode.CREATIVE, cmp);
				infoDatas.add(data);
			}

			Field datas = info.getClass().getDeclaredField("b");
			datas.setAccessible(true);
			datas.set(info, infoDatas);

			sendPacket(p, info);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException
				| ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sorts a mixed list with independent instanceof checks, so an object matching several types
	 * lands in each matching group. Header/footer and create-team wrappers are sent at once during
	 * the scan, before any grouped packet. The groups then go out in the order add, remove, name,
	 * ping, team membership. For example, [add A, create T, add B, add A to T] sends T's creation
	 * first, then one ADD_PLAYER packet with A and B, then one mode-3 packet for T.
	 */
	@Override
	public void sendAllPackets(Player p, List<TabPacket> packet) {
		List<AddPlayerPacket> addPackets = new ArrayList<>();
		List<RemovePlayerPacket> removePackets = new ArrayList<>();
		List<UpdateNamePacket> updateNamePackets = new ArrayList<>();
		List<UpdatePingPacket> updatePingPackets = new ArrayList<>();
		List<AddPlayerToTeamPacket> addToTeamPackets = new ArrayList<>();
		packet.forEach(c -> {
			if (c instanceof AddPlayerPacket) {
				addPackets.add((AddPlayerPacket) c);
			}
			if (c instanceof RemovePlayerPacket) {
				removePackets.add((RemovePlayerPacket) c);
			}
			if (c instanceof UpdateNamePacket) {
				updateNamePackets.add((UpdateNamePacket) c);
			}
			if (c instanceof UpdatePingPacket) {
				updatePingPackets.add((UpdatePingPacket) c);
			}
			if (c instanceof HeaderFooterPacket) {
				sendHeaderFooterPacket(p, (HeaderFooterPacket) c);
			}
			if (c instanceof CreateTeamPacket) {
				sendCreateTeamPacket(p, (CreateTeamPacket) c);
			}
			if (c instanceof AddPlayerToTeamPacket) {
				addToTeamPackets.add((AddPlayerToTeamPacket) c);
			}
		});

		// Empty groups are skipped, so no info or team packet is sent without entries.
		if (addPackets.size() != 0) {
			sendAddPlayerPacket(p, addPackets.toArray(new AddPlayerPacket[0]));
		}
		if (removePackets.size() != 0) {
			sendRemovePlayerPacket(p, removePackets.toArray(new RemovePlayerPacket[0]));
		}
		if (updateNamePackets.size() != 0) {
			sendUpdateNamePacket(p, updateNamePackets.toArray(new UpdateNamePacket[0]));
		}
		if (updatePingPackets.size() != 0) {
			sendUpdatePingPacket(p, updatePingPackets.toArray(new UpdatePingPacket[0]));
		}
		if (addToTeamPackets.size() != 0) {
			sendAddToTeamPacket(p, addToTeamPackets.toArray(new AddPlayerToTeamPacket[0]));
		}
	}

	/**
	 * Fills every field of a mode-0 team packet: the team name in "a" and "b", empty strings in
	 * "c" and "d", the strings "always" and "never", int 1 in "g" and "j", and an empty member
	 * list. Members are added later through sendAddToTeamPacket.
	 */
	@Override
	public void sendCreateTeamPacket(Player p, CreateTeamPacket packet) {
		PacketPlayOutScoreboardTeam team = new PacketPlayOutScoreboardTeam();

		// Mode 0 ("i") creates the team
		this.setField(team, "a", packet.getName());
		this.setField(team, "b", packet.getName());
		this.setField(team, "c", "");
		this.setField(team, "d", "");
		this.setField(team, "e", "always");
		this.setField(team, "f", "never");
		this.setField(team, "g", 1);
		this.setField(team, "h", new ArrayList<>());
		this.setField(team, "i", 0);
		this.setField(team, "j", 1);

		sendPacket(p, team);
	}

	/**
	 * Groups the requested additions by team name so each team gets one mode-3 packet listing all
	 * its new members; for example (T,a),(U,b),(T,c) yields T:[a,c] and U:[b]. HashMap iteration
	 * decides which team is sent first, and a member requested twice for one team appears twice in
	 * its list.
	 */
	@Override
	public void sendAddToTeamPacket(Player p, AddPlayerToTeamPacket... packet) {
		HashMap<String, Collection<String>> teams = new HashMap<>();
		for (AddPlayerToTeamPacket pck : packet) {
			if (!teams.containsKey(pck.getTeamname())) {
				teams.put(pck.getTeamname(), new ArrayList<>());
			}
			teams.get(pck.getTeamname()).add(pck.getToAdd());
		}
		teams.forEach((name, members) -> {
			PacketPlayOutScoreboardTeam team = new PacketPlayOutScoreboardTeam();
			// Mode 3 adds the entries to an existing team
			this.setField(team, "i", 3);
			this.setField(team, "j", 1);
			this.setField(team, "a", name);
			this.setField(team, "b", name);
			this.setField(team, "h", members);
			sendPacket(p, team);
		});
	}

	/**
	 * Sets a field declared directly on obj's runtime class, not on a superclass. Errors are
	 * printed and ignored, so callers still send the packet with that field unchanged.
	 */
	public void setField(Object obj, String fieldName, Object fieldValue) {
		try {
			Field f = obj.getClass().getDeclaredField(fieldName);
			f.setAccessible(true);
			f.set(obj, fieldValue);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Casts to CraftPlayer and to the server Packet type; passing anything else throws
	 * ClassCastException.
	 */
	public void sendPacket(Player p, Object packet) {
		((CraftPlayer) p).getHandle().playerConnection.sendPacket((Packet<?>) packet);
	}

	/**
	 * Header and footer go into the private fields "a" and "b". Reflection errors are dropped
	 * without output, and the packet is still sent with whatever was set.
	 */
	@Override
	public void sendHeaderFooterPacket(Player p, HeaderFooterPacket packet) {
		// Header and footer text is put into the JSON escaped and without '&' translation.
		IChatBaseComponent hdr = ChatSerializer.a("{\"text\": \"" + JSONValue.escape(packet.getHeader()) + "\"}");
		IChatBaseComponent ftr = ChatSerializer.a("{\"text\": \"" + JSONValue.escape(packet.getFooter()) + "\"}");

		PacketPlayOutPlayerListHeaderFooter pck = new PacketPlayOutPlayerListHeaderFooter();

		try {
			Field headerField = pck.getClass().getDeclaredField("a");
			headerField.setAccessible(true);
			headerField.set(pck, hdr);

			Field footerField = pck.getClass().getDeclaredField("b");
			footerField.setAccessible(true);
			footerField.set(pck, ftr);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
		}
		sendPacket(p, pck);
	}

}
