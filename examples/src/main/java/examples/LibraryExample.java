/*
 * The library example: a short caller plugin in the stand-in host, run once on 1.12 and once on 1.8.
 * It builds MLib for itself, drives a container of its own through its events, sends, reads and
 * reloads messages, sends an action bar, prints a greatest common divisor, and prints what the
 * player and the console got.
 */
package examples;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import raltetia.Strafes.mlib.apis.MessagesAPI;
import raltetia.Strafes.mlib.classes.Replaceable;
import raltetia.Strafes.mlib.containers.generic.GenericContainer;
import raltetia.Strafes.mlib.main.MLib;
import stubs.PacketText;

/**
 * Each pass of main builds a fresh server for one version, loads the caller plugin from the
 * classpath and drives the same menu, message, action bar and divisor calls, so the output of the
 * two versions can be compared line by line.
 */
public class LibraryExample {

    /** The caller plugin: it builds MLib for itself. */
    public static class Caller extends JavaPlugin {
        /**
         * Assigned in onEnable; main reads it right after enablePlugin returns, so before enabling
         * it is still null.
         */
        MLib lib;

        @Override
        public void onEnable() {
            lib = new MLib(this);
        }
    }

    /** A container of the caller's own: it counts top clicks and shows the count. */
    public static class Menu extends GenericContainer {
        /**
         * Starts at 0, rises only in onTopClick, and reaches the screen only when getInventory is
         * next called for a refresh.
         */
        private int clicks;

        public int getSize() {
            return 9;
        }

        public Inventory getInventory(Player p) {
            // A new inventory each call, so the item reflects the count at the moment of the
            // refresh, not at the moment of the open.
            Inventory inventory = Bukkit.createInventory(p, getSize());
            // The item amount carries the count: after the single top click in main, a refresh
            // shows an amount of 1.
            inventory.setItem(4, new ItemStack("CLICKS", clicks));
            return inventory;
        }

        public void onTopClick(InventoryClickEvent ev) {
            clicks++;
            System.out.println("Menu: top click at slot " + ev.getSlot());
        }

        public void onBottomClick(InventoryClickEvent ev) {
            System.out.println("Menu: bottom click at slot " + ev.getSlot());
        }

        public void onDrag(InventoryDragEvent ev) {
            System.out.println("Menu: drag");
        }

        public void onDrop(PlayerDropItemEvent ev) {
            System.out.println("Menu: drop");
        }

        /**
         * With this true and an interval of 20 ticks, the view is rebuilt once a second at the
         * server's 20 ticks a second.
         */
        public boolean requiresUpdating() {
            return true;
        }

        public long getUpdatingInterval() {
            return 20;
        }

        /**
         * True here, so each routed click also rebuilds the view and the printed contents already
         * show the new count.
         */
        public boolean updateOnClick() {
            return true;
        }

        @Override
        public void closeFor(InventoryCloseEvent ev) {
            // Calling super first takes the player's id out of getOpenedFor; skipping it would
            // leave the player listed as having this menu open.
            super.closeFor(ev);
            System.out.println("Menu: closed for " + ev.getPlayer().getName());
        }
    }

    public static void main(String[] args) throws Exception {
        for (String version : new String[] { "v1_12_R1", "v1_8_R3" }) {
            System.out.println("=== " + version);
            File folder = new File("target/library-" + version);
            // Each version has its own folder, but a previous run of main saved the edited
            // greeting there; removing the file lets the bundled messages merge afresh, so the
            // first greeting is the bundled one again.
            new File(folder, "plugins/MLib/messages.yml").delete();
            Server server = version.equals("v1_8_R3") ? new org.bukkit.craftbukkit.v1_8_R3.CraftServer(folder)
                    : new org.bukkit.craftbukkit.v1_12_R1.CraftServer(folder);
            PluginManager plugins = server.getPluginManager();
            // The cast on the next line needs the plugin.yml in the caller resource folder to name
            // Caller as its main class; any other class fails with a ClassCastException.
            JavaPlugin plugin = plugins.loadPlugin(new File(LibraryExample.class.getResource("/caller").toURI()));
            plugins.enablePlugin(plugin);
            MLib lib = ((Caller) plugin).lib;
            Player steve = server.join("Steve", UUID.randomUUID(), 30);

            // The instance must be registered first: openFor finds it by class, and a class with
            // no registered instance has none.
            lib.getContainerAPI().registerContainer(new Menu());
            lib.getContainerAPI().openFor(steve, Menu.class);
            // The view's contents are only filled on a tick, so the menu is still empty right
            // after openFor.
            server.tick(1);
            // Slot 2 lies within the menu's 9 top slots and goes to onTopClick.
            plugins.callEvent(new InventoryClickEvent(steve.getOpenInventory(), 2));
            // Slot 20 lies past the 9 top slots, so it goes to onBottomClick with a slot counted
            // from the player's own inventory.
            plugins.callEvent(new InventoryClickEvent(steve.getOpenInventory(), 20));
            plugins.callEvent(new InventoryDragEvent(steve.getOpenInventory()));
            plugins.callEvent(new PlayerDropItemEvent(steve));
            System.out.println("Menu shows: " + Arrays.toString(steve.getOpenInventory().getTopInventory().getContents()));
            lib.getContainerAPI().closeFor(steve);

            MessagesAPI messages = lib.getMessagesAPI();
            // Repeats of greeting to the same recipient within 200 ms are dropped.
            messages.setAntispamDelay("greeting", 200);
            for (int i = 0; i < 2; i++) {
                // The second pass of this loop comes within 200 ms of the first and is dropped;
                // the key player, given without percent signs, still replaces %player%.
                messages.sendMessage("greeting", steve, "player", steve.getName());
            }
            // Sleeping past the 200 ms delay lets the next greeting through.
            Thread.sleep(250);
            messages.sendMessage("greeting", steve, "player", steve.getName());
            // The console is a separate recipient, so the delay kept for Steve does not hold it
            // back.
            messages.sendMessage("greeting", server.getConsoleSender(), new Replaceable("%player%", "console"));
            // The true argument puts the plugin's prefix before the text.
            System.out.println("greeting: " + messages.getPluginMessage("greeting", true, new Replaceable("%player%", "Alex")));
            System.out.println("rules: " + messages.getPluginListMessage("rules"));
            // An unset key gives an empty string and writes a warning to the console.
            System.out.println("missing: \"" + messages.getPluginMessage("missing") + "\"");

            File shared = new File(folder, "plugins/MLib/messages.yml");
            YamlConfiguration yml = new YamlConfiguration();
            yml.load(shared);
            // Shared messages live under messages, then the plugin's name, then messages and the
            // key.
            yml.set("messages.Caller.messages.greeting", "&eWelcome back, %player%!");
            yml.save(shared);
            // Without the reload the edit on disk would not be seen, and the next line would still
            // print the old greeting.
            messages.reloadSharedConfig();
            System.out.println("after reload: " + messages.getPluginMessage("greeting", new Replaceable("%player%", "Alex")));

            // On 1.12 this lands in steve.messages tagged as an action bar; on 1.8 it goes out as
            // a chat packet, printed with the packets below.
            messages.sendActionbarMessage("&aSaved!", steve);
            // Despite its name the method returns the greatest common divisor: gcd(12, 18) is 6
            // and gcd(6, 30) is 6, so it prints 6.
            System.out.println("gcd(12, 18, 30) = " + lib.getMathAPI().getLowestCommonDenominator(12, 18, 30));
            System.out.println("Steve got: " + steve.messages);
            steve.getSentPackets().forEach(p -> System.out.println("Steve's connection got: " + PacketText.of(p)));
            System.out.println("The console got: " + server.getConsoleSender().messages);
        }
    }
}
