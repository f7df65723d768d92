/* Stand-in for Bukkit's InventoryType: a window, the player's own slots, or no window (crafting). */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING
}
