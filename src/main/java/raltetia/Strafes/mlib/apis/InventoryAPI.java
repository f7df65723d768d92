package raltetia.Strafes.mlib.apis;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryAPI {

	/**
	 * The open view's top inventory takes the inventory's contents.
	 */
	public void updateInventoryView(InventoryView view, Inventory inventory) {
		view.getTopInventory().setContents(inventory.getContents());
	}
}
