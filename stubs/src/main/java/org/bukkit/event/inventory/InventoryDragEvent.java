/* Stand-in for Bukkit's InventoryDragEvent: a drag in an open view. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends Event {
    private final InventoryView view;

    public InventoryDragEvent(InventoryView view) {
        this.view = view;
    }

    public Player getWhoClicked() {
        return view.getPlayer();
    }
}
