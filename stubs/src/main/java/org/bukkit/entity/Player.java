/*
 * Stand-in for Bukkit's Player: keeps the chat and action-bar lines it is sent, its list name and
 * its open inventory view. Each version's CraftPlayer extends it with the server's handle.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class Player implements CommandSender, OfflinePlayer {
    /** Every chat line, and every action bar as "[ACTION_BAR] text", in the order received. */
    public final List<String> messages = new ArrayList<>();
    private final UUID id;
    private final String name;
    private String listName;
    private final Inventory inventory = new Inventory(InventoryType.PLAYER, 36);
    private InventoryView view = craftingView();
    private final Spigot spigot = new Spigot();

    protected Player(UUID id, String name) {
        this.id = id;
        this.name = name;
        this.listName = name;
    }

    /** Every packet the player's connection was sent, oldest first. */
    public abstract List<Object> getSentPackets();

    private InventoryView craftingView() {
        return new InventoryView(this, new Inventory(InventoryType.CRAFTING, 5), inventory);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPlayerListName() {
        return listName;
    }

    public void setPlayerListName(String listName) {
        this.listName = listName;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    /** An open window is closed first, with its close event. */
    public InventoryView openInventory(Inventory top) {
        if (view.getTopInventory().getType() != InventoryType.CRAFTING)
            closeInventory();
        view = new InventoryView(this, top, inventory);
        return view;
    }

    public void closeInventory() {
        InventoryView closed = view;
        view = craftingView();
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            messages.add("[" + position + "] " + BaseComponent.toLegacyText(components));
        }
    }
}
