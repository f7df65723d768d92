/*
 * The plugin's start. Each online player gets one tab entry of its own (one profile id, kept while
 * the player is online) in every player's tab, in place of the server's real entries, with the
 * player's list name, fetched skin and ping bar, all in one team. A refresh every 20 ticks brings
 * skins, names and ping bars up to date.
 */
package revive.retab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import raltetia.Strafes.mlib.main.MLib;
import revive.retab.classes.enums.PingBar;
import revive.retab.classes.packets.AbstractPacketAdapter;
import revive.retab.classes.packets.instances.PacketAdapter_v1_12_R1;
import revive.retab.classes.packets.instances.PacketAdapter_v1_8_R3;
import revive.retab.classes.packets.wrappers.AddPlayerPacket;
import revive.retab.classes.packets.wrappers.AddPlayerToTeamPacket;
import revive.retab.classes.packets.wrappers.CreateTeamPacket;
import revive.retab.classes.packets.wrappers.HeaderFooterPacket;
import revive.retab.classes.packets.wrappers.RemovePlayerPacket;
import revive.retab.classes.packets.wrappers.TabPacket;
import revive.retab.classes.packets.wrappers.UpdateNamePacket;
import revive.retab.classes.packets.wrappers.UpdatePingPacket;
import revive.retab.classes.skin.Skin;
import revive.retab.classes.skin.SkinValuesFetcher;

public class TabList extends JavaPlugin implements Listener {
    private static final String TEAM = "tablist";

    private MLib lib;
    private AbstractPacketAdapter adapter;
    private SkinValuesFetcher fetcher;
    private final Map<UUID, AddPlayerPacket> entries = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        lib = new MLib(this);
        String version = lib.getCompatibilityApi().getNMSVersion();
        if (version.equals("v1_8_R3")) {
            adapter = new PacketAdapter_v1_8_R3();
        } else if (version.equals("v1_12_R1")) {
            adapter = new PacketAdapter_v1_12_R1();
        } else {
            lib.getLoggerAPI().error("Server version " + version + " is not supported!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        fetcher = new SkinValuesFetcher(this);
        fetcher.loadFromFile();
        fetcher.start();
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getScheduler().scheduleSyncRepeatingTask(this, this::refresh, 20L, 20L);
    }

    @Override
    public void onDisable() {
        // Nothing was started when the version was not supported.
        if (fetcher == null) {
            return;
        }
        fetcher.stop();
        fetcher.saveToFile();
    }

    /**
     * One tick later, since the server sends its own entries right after the join event.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        getServer().getScheduler().scheduleSyncDelayedTask(this, () -> show(event.getPlayer()), 1L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        AddPlayerPacket entry = entries.remove(event.getPlayer().getUniqueId());
        if (entry == null) {
            return;
        }
        for (Player p : getServer().getOnlinePlayers()) {
            if (p != event.getPlayer()) {
                adapter.sendRemovePlayerPacket(p, new RemovePlayerPacket(entry.getProfileId()));
            }
        }
    }

    private void show(Player joined) {
        Collection<Player> online = getServer().getOnlinePlayers();
        // A player who quit within that tick gets no entry.
        if (!online.contains(joined)) {
            return;
        }
        List<TabPacket> packets = new ArrayList<>();
        packets.add(new HeaderFooterPacket(lib.getMessagesAPI().getPluginMessage("header"),
                lib.getMessagesAPI().getPluginMessage("footer")));
        packets.add(new CreateTeamPacket(TEAM));
        for (Player p : online) {
            adapter.sendRemovePlayerPacket(joined, p);
            packets.add(entry(p));
            packets.add(new AddPlayerToTeamPacket(TEAM, p.getName()));
        }
        adapter.sendAllPackets(joined, packets);
        for (Player p : online) {
            if (p != joined) {
                adapter.sendRemovePlayerPacket(p, joined);
                adapter.sendAllPackets(p, Arrays.asList(entry(joined), new AddPlayerToTeamPacket(TEAM, joined.getName())));
            }
        }
    }

    private AddPlayerPacket entry(Player p) {
        return entries.computeIfAbsent(p.getUniqueId(),
                id -> new AddPlayerPacket(p.getPlayerListName(), fetcher.fromPlayer(p), ping(p)));
    }

    private void refresh() {
        Collection<Player> online = getServer().getOnlinePlayers();
        List<TabPacket> updates = new ArrayList<>();
        List<AddPlayerPacket> changed = new ArrayList<>();
        for (Player p : online) {
            AddPlayerPacket entry = entries.get(p.getUniqueId());
            if (entry == null) {
                continue;
            }
            Skin before = entry.getSkin().clone();
            entry.getSkin().update(fetcher);
            if (!before.equals(entry.getSkin())) {
                changed.add(entry);
            }
            entry.setName(p.getPlayerListName());
            entry.setPing(ping(p));
            updates.add(new UpdateNamePacket(entry.getProfileId(), entry.getName()));
            updates.add(new UpdatePingPacket(entry.getProfileId(), entry.getPing()));
        }
        for (Player viewer : online) {
            for (AddPlayerPacket entry : changed) {
                adapter.sendRemovePlayerPacket(viewer, new RemovePlayerPacket(entry.getProfileId()));
                adapter.sendAddPlayerPacket(viewer, entry);
            }
            adapter.sendAllPackets(viewer, updates);
        }
    }

    /**
     * The ping bar for the latency that the server keeps in the player's handle: the first bar whose
     * ping is at least the latency, ONE_BAR past them all, NO_BARS when it is negative.
     */
    private int ping(Player p) {
        int latency;
        try {
            Object handle = p.getClass().getMethod("getHandle").invoke(p);
            latency = handle.getClass().getField("ping").getInt(handle);
        } catch (ReflectiveOperationException e) {
            latency = -1;
        }
        if (latency < 0) {
            return PingBar.NO_BARS.getPing();
        }
        for (PingBar bar : PingBar.values()) {
            if (bar.getPing() >= latency) {
                return bar.getPing();
            }
        }
        return PingBar.ONE_BAR.getPing();
    }
}
