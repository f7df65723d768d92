/* Stand-in for Bukkit's InventoryView: the player's open window above the player's own slots. */
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    public static final int OUTSIDE = -999;

    private final Player player;
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Player player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public Player getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }
}
