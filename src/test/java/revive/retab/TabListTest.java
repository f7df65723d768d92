/*
 * Tests of the plugin through TabList in the stand-in host, and of the rules they rest
 * on. Host, the shared helper at the top (also used by SkinValuesFetcherTest), makes a server under
 * target/test-servers/<name> with TabList enabled and its config pointed at a SessionServer stand-in.
 */
package revive.retab;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import revive.retab.classes.packets.AbstractPacketAdapter;
import revive.retab.classes.packets.instances.PacketAdapter_v1_12_R1;
import revive.retab.classes.packets.instances.PacketAdapter_v1_8_R3;
import revive.retab.classes.packets.wrappers.*;
import revive.retab.classes.skin.Skin;
import revive.retab.classes.skin.SkinValuesFetcher;
import stubs.PacketText;
import stubs.SessionServer;

/**
 * Each test starts its own Host, or builds a bare CraftPlayer, and checks the packets players were
 * sent as PacketText renders them; the AfterEach hook stops the host.
 */
class TabListTest {
    /** The fallback texture as PacketText shows it. */
    static final String FALLBACK = "ewogICJ0aW1lc3RhbXAiIDogMTYxMTIx";

    static class Host {
        final SessionServer sessions = new SessionServer();
        final Server server;
        final JavaPlugin plugin;

        Host(String name, Function<File, Server> make) throws Exception {
            Path dir = Paths.get("target/test-servers", name);
            if (Files.exists(dir))
                try (Stream<Path> s = Files.walk(dir)) {
                    // Reverse order visits files before their folders, since File.delete does not
                    // remove a folder that still has entries, so each test starts from an empty
                    // folder.
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            Path cfg = dir.resolve("plugins/TabList/config.yml");
            Files.createDirectories(cfg.getParent());
            // The config is written before the server exists so the plugin reads this
            // session-server address when it is enabled.
            Files.write(cfg, ("debug: false\nsession-server: " + sessions.getAddress() + "\n").getBytes(UTF_8));
            server = make.apply(dir.toFile());
            plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
            server.getPluginManager().enablePlugin(plugin);
        }

        Player join(String name, int latency, boolean known) {
            UUID id = UUID.nameUUIDFromBytes(name.getBytes(UTF_8));
            if (known)
                sessions.addAccount(id, name, "http://127.0.0.1/skins/" + name + ".png");
            return server.join(name, id, latency);
        }

        void stop() {
            server.getPluginManager().disablePlugin(plugin);
            sessions.stop();
        }
    }

    static List<String> lines(Player p) {
        return p.getSentPackets().stream().map(PacketText::of).collect(Collectors.toList());
    }

    static List<String> ids(String line) {
        List<String> ids = new ArrayList<>();
        // Every id= followed by a 36-character lowercase UUID is collected in order of appearance,
        // so a packet's entry ids come back as a list that info can compare exactly.
        for (Matcher m = Pattern.compile("id=([-0-9a-f]{36})").matcher(line); m.find();)
            ids.add(m.group(1));
        return ids;
    }

    /** A player-info packet with this action and these entry profile ids, in order. */
    static void info(String line, String action, String... ids) {
        assertTrue(line.startsWith("PacketPlayOutPlayerInfo{a=" + action + ","), line);
        // Exact list equality means an extra, missing or reordered entry fails, not just a wrong
        // action.
        assertEquals(Arrays.asList(ids), ids(line), line);
    }

    static String realRemoved(Player p) {
        // Matches a REMOVE_PLAYER packet whose first entry is the player's own profile, as the
        // stub packet built from an EntityPlayer prints it.
        return "{a=REMOVE_PLAYER, b=[PlayerInfoData{profile=GameProfile{id=" + p.getUniqueId() + ", name=" + p.getName() + ",";
    }

    /** Polls the fetcher (up to 5 s) until it holds the fetched values for id. */
    static Skin fetched(UUID id) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        Skin s;
        // Loops while the fetcher still answers with no signature or with the fallback texture,
        // checking the 5 s deadline and sleeping 20 ms between lookups.
        while ((s = SkinValuesFetcher.getInstance().fromPlayer(id)).getSignatureValue() == null
                || s.getTextureValue().startsWith(FALLBACK)) {
            assertTrue(System.currentTimeMillis() < end, "no skin fetched");
            Thread.sleep(20);
        }
        return s;
    }

    Host h;

    @AfterEach
    void stop() {
        if (h != null)
            h.stop();
    }

    @Test
    void enableMergesMessagesAndCreatesCacheDisableSavesIt() throws Exception {
        h = new Host("enable", org.bukkit.craftbukkit.v1_8_R3.CraftServer::new);
        assertTrue(h.plugin.isEnabled());
        YamlConfiguration msgs = new YamlConfiguration();
        msgs.load(new File(h.server.getFolder(), "plugins/MLib/messages.yml"));
        // The plugin's defaults land in the shared MLib messages file under messages.TabList; the
        // header keeps a literal backslash-n there, which the join test sees as a line break, with
        // & codes turned into § codes.
        assertEquals("&8[&bTab&8] ", msgs.getString("messages.TabList.prefix"));
        assertEquals("&bWelcome to the server\\n&7Have fun", msgs.getString("messages.TabList.messages.header"));
        File cache = new File(h.plugin.getDataFolder(), "skin_cache.yml");
        // Deleting the file that enabling made and finding it again after disable shows that
        // disabling writes the cache.
        assertTrue(cache.delete());
        h.server.getPluginManager().disablePlugin(h.plugin);
        assertTrue(cache.exists());
    }

    @Test
    void unsupportedVersionLogsErrorAndDisables() throws Exception {
        // A plain Server subclass, not one of the versioned CraftServer classes, stands for a
        // version the plugin does not support.
        h = new Host("unsupported", f -> new Server(f) {
            @Override
            protected Player createPlayer(UUID id, String name, int ping) {
                return null;
            }
        });
        assertFalse(h.plugin.isEnabled());
        assertTrue(h.server.getConsoleSender().messages
                .contains("\u00a79LOGGER [TabList] | \u00a7cERROR: Server version retab is not supported!"));
        // Enabling stops before the skin cache is created, unlike in the enable test.
        assertFalse(new File(h.plugin.getDataFolder(), "skin_cache.yml").exists());
    }

    @Test
    void joinShowsEveryEntryToNewcomerAndNewcomerToOthers() throws Exception {
        h = new Host("join", CraftServer::new);
        Player ann = h.join("Ann", 100, false);
        // A tick follows each join, so each player's packets split by join: Ann's first five come
        // from her own join and her last three from Bob's.
        h.server.tick(1);
        Player bob = h.join("Bob", 200, false);
        // The & code set here reaches Bob's ADD_PLAYER entry as §6Bob.
        bob.setPlayerListName("&6Bob");
        h.server.tick(1);
        List<String> a = lines(ann), b = lines(bob);
        // Bob gets six: both real entries removed, header and footer, team created (i=0), both
        // plugin entries added, and both names added to the team (i=3).
        assertEquals(8, a.size());
        assertEquals(6, b.size());
        assertTrue(b.get(0).contains(realRemoved(ann)) && b.get(1).contains(realRemoved(bob)), b.toString());
        assertEquals("PacketPlayOutPlayerListHeaderFooter{a=IChatBaseComponent{text=\u00a7bWelcome to the server\n"
                + "\u00a77Have fun}, b=IChatBaseComponent{text=\u00a77Enjoy your stay}}", b.get(2));
        assertEquals("PacketPlayOutScoreboardTeam{a=tablist, b=tablist, c=, d=, e=always, f=never, g=1, h=[], i=0, j=1}",
                b.get(3));
        String annId = ids(a.get(3)).get(0), bobId = ids(a.get(6)).get(0);
        assertNotEquals(annId, bobId);
        info(b.get(4), "ADD_PLAYER", annId, bobId);
        // Latency 100 shows as ping 149 and 200 as 299; the ping-bar test covers the rule.
        assertTrue(b.get(4).contains("ping=149, gamemode=CREATIVE, name=IChatBaseComponent{text=Ann}")
                && b.get(4).contains("ping=299, gamemode=CREATIVE, name=IChatBaseComponent{text=\u00a76Bob}"), b.get(4));
        assertTrue(b.get(5).endsWith("a=tablist, b=tablist, c=null, d=null, e=null, f=null, g=0, h=[Ann, Bob], i=3, j=1}"));
        assertTrue(a.get(5).contains(realRemoved(bob)), a.get(5));
        info(a.get(6), "ADD_PLAYER", bobId);
        assertTrue(a.get(7).endsWith("h=[Bob], i=3, j=1}"), a.get(7));
    }

    @Test
    void quitRemovesTheEntryFromEveryRemainingTab() throws Exception {
        h = new Host("quit", org.bukkit.craftbukkit.v1_8_R3.CraftServer::new);
        Player ann = h.join("Ann", 100, false), bob = h.join("Bob", 200, false);
        h.server.tick(1);
        List<String> a = lines(ann);
        // The last packet Ann got is the team membership, so the ADD_PLAYER for Bob is second to
        // last.
        info(a.get(a.size() - 2), "ADD_PLAYER", ids(a.get(a.size() - 2)).get(0));
        String bobId = ids(a.get(a.size() - 2)).get(0);
        int bobGot = bob.getSentPackets().size();
        h.server.quit(bob);
        a = lines(ann);
        info(a.get(a.size() - 1), "REMOVE_PLAYER", bobId);
        // Bob receives nothing on his own quit; only the remaining players are told.
        assertEquals(bobGot, bob.getSentPackets().size());
    }

    @Test
    void refreshReaddsFetchedSkinsAndUpdatesNamesAndPingBars() throws Exception {
        h = new Host("refresh", CraftServer::new);
        Player ann = h.join("Ann", 100, true), bob = h.join("Bob", 200, false);
        h.server.tick(1);
        Skin skin = fetched(ann.getUniqueId());
        ann.setPlayerListName("\u00a76Ann");
        ((org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer) ann).getHandle().ping = 700;
        List<String> b = lines(bob);
        // Bob's second-to-last packet is his join ADD_PLAYER, listing Ann's entry id and then his
        // own.
        List<String> ids = ids(b.get(b.size() - 2));
        // With the earlier tick this makes 20, and the refresh comes out as exactly four packets
        // in a fixed order.
        h.server.tick(19);
        b = lines(bob).subList(b.size(), bob.getSentPackets().size());
        assertEquals(4, b.size(), b.toString());
        info(b.get(0), "REMOVE_PLAYER", ids.get(0));
        // Only Ann is removed and re-added, as only her skin changed from the fallback to fetched
        // values; Bob has no account.
        info(b.get(1), "ADD_PLAYER", ids.get(0));
        assertTrue(b.get(1).contains("signature=" + skin.getSignatureValue()) && !b.get(1).contains(FALLBACK), b.get(1));
        info(b.get(2), "UPDATE_DISPLAY_NAME", ids.toArray(new String[0]));
        assertTrue(b.get(2).contains("text=\u00a76Ann}") && b.get(2).contains("text=Bob}"), b.get(2));
        info(b.get(3), "UPDATE_LATENCY", ids.toArray(new String[0]));
        // 700 ms shows as 999, while Bob's 200 ms stays at 299.
        assertTrue(b.get(3).contains("ping=999,") && b.get(3).contains("ping=299,"), b.get(3));
    }

    @Test
    void pingBarIsFirstBarAtLeastTheLatencyOneBarPastAllNoBarsBelowZero() throws Exception {
        h = new Host("ping", CraftServer::new);
        // Pairs of latency and shown ping: 149 stays on the first bar at 149, 150 moves up to 299,
        // 5000 is past every bar and gets 1100, and a negative latency gets -1.
        int[][] cases = { { 149, 149 }, { 150, 299 }, { 5000, 1100 }, { -5, -1 } };
        Player last = null;
        for (int[] c : cases)
            last = h.join("P" + c[0], c[0], false);
        h.server.tick(1);
        List<String> l = lines(last);
        String add = l.get(l.size() - 2);
        for (int[] c : cases)
            assertTrue(add.contains("ping=" + c[1] + ", gamemode=CREATIVE, name=IChatBaseComponent{text=P" + c[0] + "}"), add);
    }

    @Test
    void sendAllPacketsSendsHeaderAndTeamAtOnceThenOnePacketPerGroupInOrder() {
        Player p = new org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer(UUID.randomUUID(), "P", 0);
        UUID x = new UUID(0, 1), y = new UUID(0, 2);
        new PacketAdapter_v1_8_R3().sendAllPackets(p, Arrays.asList(new AddPlayerToTeamPacket("b", "B1"),
                new UpdatePingPacket(x, 299), new RemovePlayerPacket(y), new AddPlayerToTeamPacket("a", "A1"),
                new UpdateNamePacket(y, "N"), new AddPlayerPacket("A", x, new Skin("t", "s"), 149),
                new HeaderFooterPacket("H", "F"), new UpdatePingPacket(y, 149), new CreateTeamPacket("t"),
                new AddPlayerToTeamPacket("b", "B2")));
        List<String> l = lines(p);
        // Eight packets: header and footer and team creation first, then one player-info packet
        // per action in the order add, remove, display name, latency, then one member packet per
        // team.
        assertEquals(8, l.size(), l.toString());
        assertTrue(l.get(0).startsWith("PacketPlayOutPlayerListHeaderFooter{a=IChatBaseComponent{text=H}"));
        // The v1_8_R3 team packet has no collision rule, so colour, members, mode and options sit
        // at f to i.
        assertTrue(l.get(1).startsWith("PacketPlayOutScoreboardTeam{a=t,") && l.get(1).endsWith("e=always, f=1, g=[], h=0, i=1}"));
        info(l.get(2), "ADD_PLAYER", x.toString());
        info(l.get(3), "REMOVE_PLAYER", y.toString());
        info(l.get(4), "UPDATE_DISPLAY_NAME", y.toString());
        // Both latency updates merge into one packet, with ids in the order the wrappers were
        // given.
        info(l.get(5), "UPDATE_LATENCY", x.toString(), y.toString());
        String team = "PacketPlayOutScoreboardTeam{a=%s, b=%1$s, c=null, d=null, e=null, f=0, g=[%s], h=3, i=1}";
        // Compared as sets, so the order of the two team packets is left open; B1 and B2 merge
        // into one packet in the order given.
        assertEquals(new HashSet<>(Arrays.asList(String.format(team, "a", "A1"), String.format(team, "b", "B1, B2"))),
                new HashSet<>(l.subList(6, 8)));
    }

    @Test
    void quotesAndBackslashesInTabTextArriveAsTheyAreOnBothVersions() {
        UUID x = new UUID(0, 1);
        Player p18 = new org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer(x, "P", 0);
        Player p112 = new org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer(x, "P", 0);
        for (Player p : Arrays.asList(p18, p112)) {
            AbstractPacketAdapter adapter = p == p18 ? new PacketAdapter_v1_8_R3() : new PacketAdapter_v1_12_R1();
            // The footer's backslash-n must arrive as two characters, unlike the configured
            // header, where a literal \n becomes a line break.
            adapter.sendAllPackets(p, Arrays.asList(new HeaderFooterPacket("Say \"hi\"", "C:\\new"),
                    new AddPlayerPacket("Bob \"B\"", x, new Skin("t", "s"), 149), new UpdateNamePacket(x, "A\\B")));
            String l = lines(p).toString();
            assertTrue(l.contains("{text=Say \"hi\"}, b=IChatBaseComponent{text=C:\\new}") && l.contains("text=Bob \"B\"}")
                    && l.contains("text=A\\B}"), l);
        }
    }
}
