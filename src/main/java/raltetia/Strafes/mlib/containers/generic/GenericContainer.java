package raltetia.Strafes.mlib.containers.generic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;

/**
 * A GUI that a library's caller writes and registers with ContainerAPI, which routes to it the
 * events of the players it is open for.
 */
public abstract class GenericContainer {

	private List<UUID> openedFor = new ArrayList<UUID>();

	public abstract int getSize();

	/**
	 * The player's view of this container, built anew for each open and refresh.
	 */
	public abstract Inventory getInventory(Player p);

	public abstract void onTopClick(InventoryClickEvent ev);

	public abstract void onBottomClick(InventoryClickEvent ev);

	public abstract void onDrag(InventoryDragEvent ev);

	public abstract void onDrop(PlayerDropItemEvent ev);

	public abstract boolean requiresUpdating();

	/**
	 * Ticks between refreshes, when requiresUpdating.
	 */
	public abstract long getUpdatingInterval();

	public abstract boolean updateOnClick();

	public void openFor(Player p) {
		openedFor.add(p.getUniqueId());
	}

	public void closeFor(InventoryCloseEvent ev) {
		openedFor.remove(ev.getPlayer().getUniqueId());
	}

	public List<UUID> getOpenedFor() {
		return openedFor;
	}
}
