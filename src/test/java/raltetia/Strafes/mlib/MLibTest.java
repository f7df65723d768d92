/*
 * Tests of the library through MLib as a caller plugin builds it in the stand-in host.
 */
package raltetia.Strafes.mlib;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import raltetia.Strafes.mlib.apis.MessagesAPI;
import raltetia.Strafes.mlib.classes.Replaceable;
import raltetia.Strafes.mlib.containers.generic.GenericContainer;
import raltetia.Strafes.mlib.main.MLib;
import stubs.PacketText;

/**
 * Every test gets its own folder under target/test-servers; enable builds a new server over it, so
 * a second enable in one test sees the files that the first one left.
 */
class MLibTest {

    /**
     * The plugin's main class; the plugin.yml that a test writes names it as MLibTest$Caller.
     */
    public static class Caller extends JavaPlugin {
        MLib lib;

        @Override
        public void onEnable() {
            lib = new MLib(this);
        }
    }

    /** Records the events it gets; shows the number of top clicks in slot 0. */
    public static class Menu extends GenericContainer {
        /**
         * Events in arrival order; its size is also the count shown in slot 0, so bottom clicks,
         * drags and drops raise that count as well as top clicks.
         */
        final List<String> got = new ArrayList<>();
        /**
         * Lets a test turn off the refresh after each click partway through.
         */
        boolean onClick = true;

        public int getSize() { return 9; }
        public Inventory getInventory(Player p) {
            Inventory inv = Bukkit.createInventory(p, 9);
            inv.setItem(0, new ItemStack("CLICKS", got.size()));
            return inv;
        }
        public void onTopClick(InventoryClickEvent ev) { got.add("top " + ev.getSlot()); }
        public void onBottomClick(InventoryClickEvent ev) { got.add("bottom " + ev.getSlot()); }
        public void onDrag(InventoryDragEvent ev) { got.add("drag"); }
        public void onDrop(PlayerDropItemEvent ev) { got.add("drop"); }
        public boolean requiresUpdating() { return true; }
        /**
         * Five ticks, matched by the server.tick(5) that waits for the timed refresh.
         */
        public long getUpdatingInterval() { return 5; }
        public boolean updateOnClick() { return onClick; }
    }

    /**
     * A subclass with no instance of its own registered, to show that lookup goes by exact class.
     */
    public static class OtherMenu extends Menu {
    }

    Server server;
    MLib lib;
    Player steve;
    File folder;

    MLib start(String version, String test) throws Exception {
        reset(test);
        return enable(version);
    }

    void reset(String test) throws Exception {
        folder = new File("target/test-servers/" + test);
        // Deleting in reverse sorted order removes each path before its parent, because a child's
        // path sorts after the parent's; File.delete fails on a directory that is not empty.
        if (folder.exists())
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
    }

    MLib enable(String version) throws Exception {
        return enable(version, new File(getClass().getResource("/caller").toURI()));
    }

    /**
     * Steve joins with a new random id on each call, so a second enable in one test has a fresh
     * player with no messages.
     */
    MLib enable(String version, File caller) throws Exception {
        server = version.equals("v1_8_R3") ? new org.bukkit.craftbukkit.v1_8_R3.CraftServer(folder)
                : new org.bukkit.craftbukkit.v1_12_R1.CraftServer(folder);
        JavaPlugin plugin = server.getPluginManager().loadPlugin(caller);
        server.getPluginManager().enablePlugin(plugin);
        steve = server.join("Steve", UUID.randomUUID(), 20);
        return lib = ((Caller) plugin).lib;
    }

    List<String> console() {
        return server.getConsoleSender().messages;
    }

    YamlConfiguration shared() throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        yml.load(new File(folder, "plugins/MLib/messages.yml"));
        return yml;
    }

    @Test
    void loggerPrintsColouredLinesAndDevLinesOnlyInDebug() throws Exception {
        start("v1_12_R1", "logger");
        // A warning always shows; the next information line, marked as a dev line, stays hidden
        // while debug is false.
        lib.getLoggerAPI().warn("&lcareful");
        lib.getLoggerAPI().information("hidden", true);
        // isDebug reads the config on each call, so setting the key in memory takes effect at once
        // and the dev error line is printed.
        lib.getPlugin().getConfig().set("debug", true);
        lib.getLoggerAPI().error("shown", true);
        List<String> lines = console().subList(console().size() - 2, console().size());
        assertEquals(List.of("\u00a79LOGGER [Caller] | \u00a7eWARN: \u00a7lcareful", "\u00a79LOGGER [Caller] | \u00a7cERROR: shown"), lines);
    }

    @Test
    void bundledMessagesMergeOnlyWhereUnsetAndReloadRereads() throws Exception {
        start("v1_12_R1", "shared");
        YamlConfiguration yml = shared();
        // The bundled messages are merged under messages.Caller, with the literal backslash n kept
        // as written in the file.
        assertEquals("&8[Caller] ", yml.getString("messages.Caller.prefix"));
        assertEquals("&aHello, %player%!\\nWelcome", yml.getString("messages.Caller.messages.greeting"));
        yml.set("messages.Caller.messages.greeting", "edited");
        // Removing rules lets the second enable check that a missing key is filled in again while
        // the edited greeting is kept.
        yml.set("messages.Caller.messages.rules", null);
        yml.save(new File(folder, "plugins/MLib/messages.yml"));
        lib.getMessagesAPI().reloadSharedConfig();
        assertEquals("edited", lib.getMessagesAPI().getPluginMessage("greeting"));

        enable("v1_12_R1");
        assertEquals("edited", shared().getString("messages.Caller.messages.greeting"));
        assertTrue(shared().isSet("messages.Caller.messages.rules"));
    }

    @Test
    void legacyMessagesAreMigratedOnceWithBackup() throws Exception {
        reset("legacy");
        File legacy = new File(folder, "plugins/Caller/messages.yml");
        legacy.getParentFile().mkdirs();
        // A legacy file in the plugin's own folder, with its messages under a plugin section.
        Files.write(legacy.toPath(), "prefix: 'old '\nmessages:\n  plugin:\n    greeting: 'Hi %player%'\n".getBytes());
        enable("v1_12_R1");
        // The legacy prefix and greeting win over the bundled ones, while rules, absent from the
        // legacy file, still comes from the bundled file.
        assertEquals("old Hi Steve", lib.getMessagesAPI().getPluginMessage("greeting", true, new Replaceable("%player%", "Steve")));
        assertEquals("2. Have fun", lib.getMessagesAPI().getPluginListMessage("rules").get(1));
        assertFalse(legacy.exists());
        File backup = new File(legacy.getPath() + ".backup");
        assertTrue(backup.exists());

        // The legacy file is gone, so the second enable migrates nothing; the backup stays, and
        // the shared file keeps the placeholder unreplaced.
        enable("v1_12_R1");
        assertTrue(backup.exists());
        assertEquals("Hi %player%", shared().getString("messages.Caller.messages.greeting"));
    }

    @Test
    void messagesAreColouredSplitAndReplaced() throws Exception {
        MessagesAPI messages = start("v1_12_R1", "read").getMessagesAPI();
        // Trace: &a becomes the section sign and a, the literal backslash n a line break, %player%
        // Steve; the null replaceable is skipped, and the prefix comes first.
        assertEquals("\u00a78[Caller] \u00a7aHello, Steve!\nWelcome",
                messages.getPluginMessage("greeting", true, steve, new Replaceable("%player%", "Steve"), null));
        // The list form adds no prefix; each line only gets its colours and replacements.
        assertEquals(List.of("\u00a771. Be kind", "2. Have fun"), messages.getPluginListMessage("rules", new Replaceable("%rule%", "Be kind")));
        assertEquals("\u00a78[Caller] ", messages.getPluginPrefix());
    }

    @Test
    void unsetKeyWarnsAndGivesEmptyText() throws Exception {
        MessagesAPI messages = start("v1_12_R1", "unset").getMessagesAPI();
        // An unset key gives an empty string and a warning, and the list form gives an empty list.
        assertEquals("", messages.getPluginMessage("nothing"));
        assertTrue(console().get(console().size() - 1).endsWith("WARN: Invalid message nothing was called."));
        assertEquals(List.of(), messages.getPluginListMessage("nothing"));
    }

    @Test
    void callerWithoutMessagesSectionStillBuildsMLib() throws Exception {
        reset("prefix-only");
        File caller = new File(folder, "shop");
        caller.mkdirs();
        // The plugin is named Shop, so its shared section is messages.Shop; its messages.yml has a
        // prefix but no messages section.
        Files.write(new File(caller, "plugin.yml").toPath(), "name: Shop\nmain: raltetia.Strafes.mlib.MLibTest$Caller\n".getBytes());
        Files.write(new File(caller, "messages.yml").toPath(), "prefix: '&6[Shop] '\n".getBytes());
        assertNotNull(enable("v1_12_R1", caller));
        assertEquals("&6[Shop] ", shared().getString("messages.Shop.prefix"));
        File legacy = new File(folder, "plugins/Shop/messages.yml");
        legacy.getParentFile().mkdirs();
        Files.write(legacy.toPath(), "prefix: 'old '\n".getBytes());
        // A legacy file holding only a prefix is also migrated and backed up, and MLib is still
        // built.
        assertNotNull(enable("v1_12_R1", caller));
        assertTrue(new File(legacy.getPath() + ".backup").exists());
    }

    @Test
    void sendMessageWithPrefixAntispamPerRecipientAndMainThread() throws Exception {
        MessagesAPI messages = start("v1_12_R1", "send").getMessagesAPI();
        // The identical second send on the next line is dropped by antispam, so Steve gets only
        // the two lines of rules, each with its prefix.
        messages.sendMessage("rules", steve, "rule", "Be kind");
        messages.sendMessage("rules", steve, "rule", "Be kind");
        // Keys with or without percent signs both work; the console, being another recipient, gets
        // the message, and size minus 2 is its first line.
        messages.sendMessage("rules", server.getConsoleSender(), "%rule%", "Console");
        assertEquals(List.of("\u00a78[Caller] \u00a771. Be kind", "\u00a78[Caller] 2. Have fun"), steve.messages);
        assertEquals("\u00a78[Caller] \u00a771. Console", console().get(console().size() - 2));

        // A send from another thread is not delivered on that thread: Steve sees it only after the
        // next tick.
        Thread other = new Thread(() -> messages.sendMessage("greeting", steve, "player", "Steve"));
        other.start();
        other.join();
        assertEquals(2, steve.messages.size());
        server.tick(1);
        assertEquals(3, steve.messages.size());

        // The greeting was just delivered on the tick; with antispam off, an immediate repeat gets
        // through as well.
        messages.disableAntispam();
        messages.sendMessage("greeting", steve, "player", "Steve");
        assertEquals(4, steve.messages.size());
    }

    @Test
    void oddEmptyAndNonStringKeysInPairs() throws Exception {
        MessagesAPI messages = start("v1_12_R1", "pairs").getMessagesAPI();
        // Seven values make an odd count, the trailing dangling key warns that the varargs are
        // invalid, and the 7 at index 2 warns as a key that is not a string; the valid player pair
        // still applies.
        messages.sendMessage("greeting", steve, "", "x", 7, "y", "player", "Steve", "dangling");
        assertEquals("\u00a78[Caller] \u00a7aHello, Steve!\nWelcome", steve.messages.get(0));
        assertTrue(console().stream().anyMatch(l -> l.endsWith("Method greeting defines invalid varargs!")));
        assertTrue(console().stream().anyMatch(l -> l.endsWith("Method greeting defines invalid vararg at index 2!")));
    }

    @Test
    void antispamDelayEndsAtItsEdge() throws Exception {
        MessagesAPI messages = start("v1_12_R1", "antispam").getMessagesAPI();
        messages.setAntispamDelay("greeting", 200);
        long first = System.currentTimeMillis();
        messages.sendMessage("greeting", steve);
        // Sends until a second greeting arrives, giving up after 2 s, to measure when the 200 ms
        // delay ends.
        while (steve.messages.size() < 2 && System.currentTimeMillis() - first < 2000)
            messages.sendMessage("greeting", steve);
        long elapsed = System.currentTimeMillis() - first;
        // The repeat must come at 200 ms or later but before 400 ms, so the delay ends at its edge
        // and not much later.
        assertTrue(elapsed >= 200 && elapsed < 400, "repeat after " + elapsed + " ms");
    }

    @Test
    void actionBarThroughSpigotOn112AndChatPacketOn18() throws Exception {
        start("v1_12_R1", "bar").getMessagesAPI().sendActionbarMessage("&aSaved 'it'", steve);
        assertEquals(List.of("[ACTION_BAR] \u00a7aSaved 'it'"), steve.messages);
        start("v1_8_R3", "bar18").getMessagesAPI().sendActionbarMessage("&aSaved 'it'", steve);
        // On 1.8 the text arrives as a chat packet with b set to 2; the quotes pass through
        // unchanged.
        assertEquals("[PacketPlayOutChat{a=IChatBaseComponent{text=\u00a7aSaved 'it'}, b=2}]", PacketText.of(steve.getSentPackets()));
    }

    @Test
    void containerGetsItsPlayersEventsAndRefreshes() throws Exception {
        start("v1_12_R1", "container");
        Menu menu = new Menu();
        lib.getContainerAPI().registerContainer(menu);
        lib.getContainerAPI().openFor(steve, Menu.class);
        // Slot 0 stays empty until the first tick fills the view.
        assertNull(steve.getOpenInventory().getTopInventory().getItem(0));
        server.tick(1);
        Inventory top = steve.getOpenInventory().getTopInventory();
        assertEquals("0xCLICKS", top.getItem(0).toString());

        server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), 3));
        // Raw slot 12 lies past the 9 top slots and reaches onBottomClick as slot 3 (12 minus 9);
        // -999 falls outside the window and reaches no handler, so got holds two entries.
        server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), 12));
        server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), -999));
        assertEquals("2xCLICKS", top.getItem(0).toString());
        // With no refresh on click, the drag and drop are recorded but slot 0 still shows 2.
        menu.onClick = false;
        server.getPluginManager().callEvent(new InventoryDragEvent(steve.getOpenInventory()));
        server.getPluginManager().callEvent(new PlayerDropItemEvent(steve));
        assertEquals("2xCLICKS", top.getItem(0).toString());
        // After 5 ticks the timed refresh shows all four recorded events.
        server.tick(5);
        assertEquals("4xCLICKS", top.getItem(0).toString());

        lib.getContainerAPI().closeFor(steve);
        // Once the menu is closed, the drop is no longer routed to it and got stays at four
        // entries.
        server.getPluginManager().callEvent(new PlayerDropItemEvent(steve));
        assertEquals(List.of("top 3", "bottom 3", "drag", "drop"), menu.got);
        assertEquals(List.of(), menu.getOpenedFor());
    }

    @Test
    void unregisteredContainerClassHasNoInstance() throws Exception {
        start("v1_12_R1", "unregistered");
        lib.getContainerAPI().registerContainer(new Menu());
        assertNull(lib.getContainerAPI().getInstanceFor(OtherMenu.class));
    }

    @Test
    void greatestCommonDivisorOfTwoOrMore() throws Exception {
        start("v1_12_R1", "math");
        // getLowestCommonDenominator gives the greatest common divisor: 25, 10, 35 gives gcd(25,
        // 10) = 5, then gcd(5, 35) = 5; with no arguments it gives 1.
        assertEquals(6, lib.getMathAPI().getLowestCommonDenominator(12, 18));
        assertEquals(5, lib.getMathAPI().getLowestCommonDenominator(25, 10, 35));
        assertEquals(1, lib.getMathAPI().getLowestCommonDenominator());
    }
}
