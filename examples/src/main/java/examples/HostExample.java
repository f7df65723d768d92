/*
 * The host example: does the server's part and no more. It makes the stand-in server for the version
 * given, starts the stand-in session server with an account for every player but the last, points
 * the plugin's config at it, loads the plugin through its plugin.yml and enables it, joins the
 * players, ticks for a few seconds, changes one player's list name, quits one player, disables the
 * plugin, and prints every packet that each player got, then the skin cache.
 * Usage: HostExample <v1_8_R3|v1_12_R1> <name:latency>...
 */
package examples;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import revive.retab.TabList;
import stubs.PacketText;
import stubs.SessionServer;

public class HostExample {

    public static void main(String[] args) throws Exception {
        File folder = new File("target/host-" + args[0]);
        if (folder.exists()) {
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Server server = args[0].equals("v1_8_R3") ? new org.bukkit.craftbukkit.v1_8_R3.CraftServer(folder)
                : new org.bukkit.craftbukkit.v1_12_R1.CraftServer(folder);
        SessionServer sessions = new SessionServer();
        File config = new File(folder, "plugins/TabList/config.yml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("debug: false\nsession-server: " + sessions.getAddress() + "\n").getBytes(StandardCharsets.UTF_8));

        JavaPlugin plugin = server.getPluginManager()
                .loadPlugin(new File(TabList.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        server.getPluginManager().enablePlugin(plugin);

        List<Player> players = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String[] player = args[i].split(":");
            UUID id = UUID.nameUUIDFromBytes(player[0].getBytes(StandardCharsets.UTF_8));
            if (i < args.length - 1) {
                sessions.addAccount(id, player[0], "http://127.0.0.1/skins/" + player[0] + ".png");
            }
            players.add(server.join(player[0], id, Integer.parseInt(player[1])));
        }
        run(server, 3);
        players.get(0).setPlayerListName("\u00a76" + players.get(0).getName());
        run(server, 1);
        server.quit(players.get(players.size() - 1));
        server.getPluginManager().disablePlugin(plugin);
        sessions.stop();

        for (Player p : players) {
            System.out.println("== " + p.getName() + " got " + p.getSentPackets().size() + " packets:");
            p.getSentPackets().forEach(packet -> System.out.println("  " + PacketText.of(packet)));
        }
        System.out.println("== skin_cache.yml:");
        System.out.println(new String(Files.readAllBytes(new File(plugin.getDataFolder(), "skin_cache.yml").toPath()),
                StandardCharsets.UTF_8));
    }

    /** Ticks at the server's pace, 20 ticks a second. */
    private static void run(Server server, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            server.tick(1);
            Thread.sleep(50);
        }
    }
}
