/*
 * Stand-in for the Minecraft server that loads plugins: its folder holds plugins/<name>, it keeps the
 * online players, and the host drives it with join, quit and tick. Each version's CraftServer
 * extends it, so the package of the server's class is its version, as on a real server.
 */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public abstract class Server {
    private final File folder;
    private final Thread mainThread = Thread.currentThread();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<UUID, Player> players = new LinkedHashMap<>();

    /** The thread that builds the server is its main thread. */
    protected Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    protected abstract Player createPlayer(UUID id, String name, int ping);

    public File getFolder() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public Player join(String name, UUID id, int ping) {
        Player p = createPlayer(id, name, ping);
        players.put(id, p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** The player is still online while the quit event runs. */
    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getUniqueId());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            scheduler.tick();
    }
}
