/*
 * Builds tab-list packets against this one set of server internals and writes them straight to a
 * player's connection. Each player-info method creates an empty packet, writes its action and its
 * list of per-player entries into private fields by reflection, then sends it. Scoreboard team and
 * header/footer packets are filled the same way. sendAllPackets is the batching front end: it
 * sorts a mixed list of wrappers by type and sends each group as one packet in a fixed order.
 * setField and sendPacket are the shared helpers, and most reflection failures are printed to the
 * error stream, not thrown.
 */
package revive.retab.classes.packets.instances;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_8_R3.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_8_R3.WorldSettings;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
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

/**
 * Every sending path ends in a cast to CraftPlayer, so the players passed in must be CraftBukkit
 * players.
 */
@SuppressWarnings({ "rawtypes", "deprecation", "unchecked", "restriction" })
public class PacketAdapter_v1_8_R3 extends AbstractPacketAdapter {

    @Override
    public void sendAddPlayerPacket(Player p, AddPlayerPacket... packet) {
        try {
            // The no-argument constructor leaves the packet empty. The order of steps must be
            // kept: set the action, build the entry list, set the list, then send.
            PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo();

            // getDeclaredField looks only on this exact class, so a renamed field throws
            // NoSuchFieldException and nothing is sent.
            Field actionType = info.getClass().getDeclaredField("a");
            actionType.setAccessible(true);
            actionType.set(info, PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER);

            List datas = new ArrayList<>();

            for (AddPlayerPacket entry : packet) {
                // Each name first has '&' colour codes turned into section-sign codes, then is
                // JSON-escaped so quotes or backslashes can't break the {"text": ...} string.
                // Example: "&aBob" becomes "§aBob" before escaping.
                IChatBaseComponent cmp = IChatBaseComponent.ChatSerializer
                        .a("{\"text\": \"" + JSONValue.escape(ChatColor.translateAlternateColorCodes('&', entry.getName())) + "\"}");
                // The profile comes from the entry's skin object keyed by its profile id, ping
                // comes from the entry, and game mode is always CREATIVE. PlayerInfoData is an
                // inner class, so it is created through this packet instance.
                Object data = info.new PlayerInfoData(entry.getSkin().createProfile(entry.getProfileId()), entry.getPing(),
                        WorldSettings.EnumGamemode.CREATIVE, cmp);
                datas.add(data);
            }

            // With an empty varargs call this field is set to an empty list and the packet is
            // still sent.
            Field datasField = info.getClass().getDeclaredField("b");
            datasField.setAccessible(true);
            datasField.set(info, datas);

            sendPacket(p, info);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRemovePlayerPacket(Player p, Player toRemove) {
        // This overload uses the public constructor with the server-side player handle, so no
        // reflection is needed; toRemove must be a CraftPlayer.
        PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo(
                PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, ((CraftPlayer) toRemove).getHandle());
        sendPacket(p, info);
    }

    @Override
    public void sendRemovePlayerPacket(Player p, RemovePlayerPacket... packet) {

        try {
            // One empty text component is shared by every entry, since in this method only the
            // profile id varies between entries.
            IChatBaseComponent cmp = IChatBaseComponent.ChatSerializer.a("{\"text\": \"\"}");
            PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo();
            Field actionType = info.getClass().getDeclaredField("a");
            actionType.setAccessible(true);
            actionType.set(info, PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER);

            List datas = new ArrayList<>();

            for (RemovePlayerPacket entry : packet) {
                // Profiles get an empty name and ping is fixed at 1; only the id comes from the
                // entry.
                Object data = info.new PlayerInfoData(new GameProfile(entry.getProfileId(), ""), 1,
                        WorldSettings.EnumGamemode.CREATIVE, cmp);
                datas.add(data);
            }

            Field datasField = info.getClass().getDeclaredField("b");
            datasField.setAccessible(true);
            datasField.set(info, datas);

            sendPacket(p, info);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendUpdateNamePacket(Player p, UpdateNamePacket... packet) {
        try {
            PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo();
            Field actionType = info.getClass().getDeclaredField("a");
            actionType.setAccessible(true);
            actionType.set(info, PacketPlayOutPlayerInfo.EnumPlayerInfoAction.UPDATE_DISPLAY_NAME);

            List datas = new ArrayList<>();

            for (UpdateNamePacket entry : packet) {
                // Unlike sendAddPlayerPacket, the new name is JSON-escaped but '&' codes are not
                // translated. Callers must pass text that already holds section-sign codes to get
                // colours.
                IChatBaseComponent cmp = IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + JSONValue.escape(entry.getNewName()) + "\"}");
                // As in the remove method, name and ping are fixed values and only the profile id
                // comes from the entry.
                Object data = info.new PlayerInfoData(new GameProfile(entry.getProfileId(), ""), 1,
                        WorldSettings.EnumGamemode.CREATIVE, cmp);
                datas.add(data);
            }

            Field datasField = info.getClass().getDeclaredField("b");
            datasField.setAccessible(true);
            datasField.set(info, datas);

            sendPacket(p, info);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendUpdatePingPacket(Player p, UpdatePingPacket... packet) {

        try {
            IChatBaseComponent cmp = IChatBaseComponent.ChatSerializer.a("{\"text\": \"\"}");
            PacketPlayOutPlayerInfo info = new PacketPlayOutPlayerInfo();
            Field actionType = info.getClass().getDeclaredField("a");
            actionType.setAccessible(true);
            actionType.set(info, PacketPlayOutPlayerInfo.EnumPlayerInfoAction.UPDATE_LATENCY);

            List datas = new ArrayList<>();

            for (UpdatePingPacket entry : packet) {
                // Each entry's new ping fills the latency argument, and the display text is the
                // shared empty component built above.
                Object data = info.new PlayerInfoData(new GameProfile(entry.getProfileId(), ""), entry.getNewPing(),
                        WorldSettings.EnumGamemode.CREATIVE, cmp);
                datas.add(data);
            }

            Field datasField = info.getClass().getDeclaredField("b");
            datasField.setAccessible(true);
            datasField.set(info, datas);

            sendPacket(p, info);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAllPackets(Player p, List<TabPacket> packet) {
        List<AddPlayerPacket> addPackets = new ArrayList<>();
        List<RemovePlayerPacket> removePackets = new ArrayList<>();
        List<UpdateNamePacket> updateNamePackets = new ArrayList<>();
        List<UpdatePingPacket> updatePingPackets = new ArrayList<>();
        List<AddPlayerToTeamPacket> addToTeamPackets = new ArrayList<>();

        // Each wrapper is tested against every type separately, so one object matching two types
        // lands in both groups. Header/footer and create-team wrappers are sent immediately inside
        // this loop, so they reach the player before any batched packet. This keeps a team created
        // in the same list ahead of the players added to it.
        packet.forEach(c -> {
            if (c instanceof AddPlayerPacket)
                addPackets.add((AddPlayerPacket) c);
            if (c instanceof RemovePlayerPacket)
                removePackets.add((RemovePlayerPacket) c);
            if (c instanceof UpdateNamePacket)
                updateNamePackets.add((UpdateNamePacket) c);
            if (c instanceof UpdatePingPacket)
                updatePingPackets.add((UpdatePingPacket) c);
            if (c instanceof HeaderFooterPacket)
                sendHeaderFooterPacket(p, (HeaderFooterPacket) c);
            if (c instanceof CreateTeamPacket)
                sendCreateTeamPacket(p, (CreateTeamPacket) c);
            if (c instanceof AddPlayerToTeamPacket)
                addToTeamPackets.add((AddPlayerToTeamPacket) c);
        });

        // Batches go out in a fixed order (add, remove, name, ping, team membership), and empty
        // groups are skipped. Example: [AddPlayer A, CreateTeam T, AddPlayerToTeam A→T, UpdatePing
        // A] sends T's create packet, then one add packet, one ping packet and one team packet.
        if (addPackets.size() != 0)
            sendAddPlayerPacket(p, addPackets.toArray(new AddPlayerPacket[0]));
        if (removePackets.size() != 0)
            sendRemovePlayerPacket(p, removePackets.toArray(new RemovePlayerPacket[0]));
        if (updateNamePackets.size() != 0)
            sendUpdateNamePacket(p, updateNamePackets.toArray(new UpdateNamePacket[0]));
        if (updatePingPackets.size() != 0)
            sendUpdatePingPacket(p, updatePingPackets.toArray(new UpdatePingPacket[0]));
        if (addToTeamPackets.size() != 0)
            sendAddToTeamPacket(p, addToTeamPackets.toArray(new AddPlayerToTeamPacket[0]));
    }

    @Override
    public void sendCreateTeamPacket(Player p, CreateTeamPacket packet) {
        PacketPlayOutScoreboardTeam team = new PacketPlayOutScoreboardTeam();

        // Both "a" and "b" receive the team name and the other fields get fixed values. "g" starts
        // as an empty member list, so members arrive later through sendAddToTeamPacket. Setting
        // failures are printed by setField and the packet is still sent.
        setField(team, "a", packet.getName());
        setField(team, "b", packet.getName());
        setField(team, "c", "");
        setField(team, "d", "");
        setField(team, "e", "always");
        setField(team, "f", 1);
        setField(team, "g", new ArrayList<>());
        setField(team, "h", 0);
        setField(team, "i", 1);

        sendPacket(p, team);
    }

    @Override
    public void sendAddToTeamPacket(Player p, AddPlayerToTeamPacket... packet) {
        // Entries are grouped by team name so each team gets one packet listing all its new
        // members. Example: (red, a), (blue, b), (red, c) yields red → [a, c] and blue → [b].
        // HashMap iteration order decides which team's packet goes first.
        HashMap<String, Collection<String>> teams = new HashMap<>();

        for (AddPlayerToTeamPacket pck : packet) {
            if (!teams.containsKey(pck.getTeamname()))
                teams.put(pck.getTeamname(), new ArrayList<>());
            teams.get(pck.getTeamname()).add(pck.getToAdd());
        }

        teams.forEach((name, members) -> {

            PacketPlayOutScoreboardTeam team = new PacketPlayOutScoreboardTeam();

            // "h" is set to 3 here, not the 0 used when creating, and only the name and member
            // fields are filled besides it. The remaining fields keep whatever the empty
            // constructor gave them.
            setField(team, "h", 3);
            setField(team, "i", 1);
            setField(team, "a", name);
            setField(team, "b", name);
            setField(team, "g", members);

            sendPacket(p, team);
        });
    }

    // Looks up a field declared on the object's own class, opens it and writes the value. On any
    // reflection error it prints the stack trace and returns, leaving the field unchanged.
    public void setField(Object obj, String fieldName, Object fieldValue) {
        try {
            Field f = obj.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(obj, fieldValue);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // Writes straight to the player's server connection; p must be a CraftPlayer and packet a
    // Packet, or a ClassCastException is thrown.
    public void sendPacket(Player p, Object packet) {
        ((CraftPlayer) p).getHandle().playerConnection.sendPacket((Packet<?>)packet);
    }

    @Override
    public void sendHeaderFooterPacket(Player p, HeaderFooterPacket packet) {
        // The header and footer text goes into the JSON text component escaped.
        IChatBaseComponent hdr = IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + JSONValue.escape(packet.getHeader()) + "\"}");
        // The footer is escaped the same way as the header, and neither has '&' colour codes
        // translated.
        IChatBaseComponent ftr = IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + JSONValue.escape(packet.getFooter()) + "\"}");
        PacketPlayOutPlayerListHeaderFooter pck = new PacketPlayOutPlayerListHeaderFooter();

        try {
            // The header goes into field "a" and the footer into "b". If a lookup fails, the
            // packet below is still sent, with the remaining fields left as the empty constructor
            // set them.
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
