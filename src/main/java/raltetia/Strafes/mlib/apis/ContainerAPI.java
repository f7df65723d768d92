/*
 * Keeps a map from player UUID to the container class that player has open, and forwards that
 * player's close, drop, click and drag events to the registered instance of that class.
 * registerContainer installs the shared listener once and adds the instance to the lookup list, so
 * it must come before openFor for that class. After clicks, drags and drops, and on an optional
 * timer, the container's inventory is copied into each viewer's open window.
 */
package raltetia.Strafes.mlib.apis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import raltetia.Strafes.mlib.containers.generic.GenericContainer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.java.JavaPlugin;

public class ContainerAPI {

	private LoggerAPI logapi;
	private JavaPlugin plugin;
	private InventoryAPI invapi;
	/**
	 * Lookup list for getInstanceFor; if a class is registered twice, the earlier instance is the
	 * one found.
	 */
	private List<GenericContainer> registeredContainers = new ArrayList<GenericContainer>();
	/**
	 * Only players with an entry here have their events handled by the listener.
	 */
	private HashMap<UUID, Class<? extends GenericContainer>> currentlyOpen = new HashMap<UUID, Class<? extends GenericContainer>>();

	private boolean registered;

	public ContainerAPI(JavaPlugin plugin, MathAPI mapi, LoggerAPI logapi, InventoryAPI invapi) {
		this.logapi = logapi;
		this.plugin = plugin;
		this.invapi = invapi;
		this.registered = false;
	}

	@Deprecated
	public void require() {
	}

	/**
	 * 
	 * Handles containers
	 * 
	 */

	private void registerListeners() {
		if (registered)
			return;
		registered = true;
		this.plugin.getServer().getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onClose(InventoryCloseEvent ev) {
				// The container cleans up before the mapping is dropped, so later events from this
				// player are ignored.
				if (ContainerAPI.this.currentlyOpen.containsKey(ev.getPlayer().getUniqueId())) {
					getInstanceFor(ContainerAPI.this.currentlyOpen.get(ev.getPlayer().getUniqueId()))
							.closeFor(ev);
					ContainerAPI.this.currentlyOpen.remove(ev.getPlayer().getUniqueId());
				}

			}

			@EventHandler
			public void onDrop(PlayerDropItemEvent ev) {
				if (ContainerAPI.this.currentlyOpen.containsKey(ev.getPlayer().getUniqueId())) {
					getInstanceFor(ContainerAPI.this.currentlyOpen.get(ev.getPlayer().getUniqueId())).onDrop(ev);
					updateInventory(
							getInstanceFor(ContainerAPI.this.currentlyOpen.get(ev.getPlayer().getUniqueId())), true);
				}
			}

			@EventHandler
			public void onClick(InventoryClickEvent event) {
				if (ContainerAPI.this.currentlyOpen.containsKey(event.getWhoClicked().getUniqueId())) {
					// A click counts as a top click only when the raw slot lies within the
					// container's size, equals the inventory-local slot, and the clicked inventory
					// is a chest. Any other click inside the window goes to onBottomClick.
					if ((event.getRawSlot() >= 0) && (event.getRawSlot() < getInstanceFor(
							ContainerAPI.this.currentlyOpen.get(event.getWhoClicked().getUniqueId())).getSize())
							&& (event.getRawSlot() == event.getSlot())
							&& event.getClickedInventory().getType().equals(InventoryType.CHEST)) {
						getInstanceFor(ContainerAPI.this.currentlyOpen.get(event.getWhoClicked().getUniqueId()))
								.onTopClick(event);
					} else if (event.getRawSlot() != InventoryView.OUTSIDE) {
						getInstanceFor(ContainerAPI.this.currentlyOpen.get(event.getWhoClicked().getUniqueId()))
								.onBottomClick(event);
					}
					if (event.getRawSlot() != InventoryView.OUTSIDE)
						updateInventory(
								getInstanceFor(ContainerAPI.this.currentlyOpen.get(event.getWhoClicked().getUniqueId())),
								true);
				}
			}

			@EventHandler
			public void onDrag(InventoryDragEvent ev) {
				if (ContainerAPI.this.currentlyOpen.containsKey(ev.getWhoClicked().getUniqueId())) {
					getInstanceFor(ContainerAPI.this.currentlyOpen.get(ev.getWhoClicked().getUniqueId())).onDrag(ev);
					updateInventory(
							getInstanceFor(ContainerAPI.this.currentlyOpen.get(ev.getWhoClicked().getUniqueId())), true);
				}
			}

		}, this.plugin);
	}

	@Deprecated
	public void registerContainer(GenericContainer instance) {
		registerListeners();
		this.registeredContainers.add(instance);
		this.logapi.information("Successfully registered " + instance.getClass().getName(), true);
		// The refresh task starts at once and repeats every getUpdatingInterval ticks on the main
		// thread, and it is not subject to the click-only gate.
		if (instance.requiresUpdating())
			Bukkit.getScheduler().scheduleSyncRepeatingTask(this.plugin, () -> {
				updateInventory(instance, false);
			} , 0L, instance.getUpdatingInterval());
	}

	private void updateInventory(GenericContainer cont, boolean fromclick) {
		if (cont == null)// Prevents npe for doing thing when looking for instance
			return;
		// Click-driven refreshes are skipped for containers whose updateOnClick is false; timer
		// refreshes always go ahead.
		if (fromclick)
			if (!cont.updateOnClick())
				return;
		// Each viewer gets an inventory built for them; a null result leaves that player's window
		// untouched.
		for (UUID u : cont.getOpenedFor()) {
			Player p = Bukkit.getPlayer(u);
			Inventory inv = cont.getInventory(p);
			if (inv != null) {
				this.invapi.updateInventoryView(p.getOpenInventory(), inv);
			}
		}
	}

	public void openFor(Player p, Class<? extends GenericContainer> container) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, () -> openFor(p, container, 1), 1L);
	}

	public void openFor(Player p, Class<? extends GenericContainer> container, int layer) {
		// Off the main thread, the call is handed to the main thread through the two-argument
		// overload, which adds its own one-tick delay; layer itself is never read.
		if (!Bukkit.isPrimaryThread()) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, () -> openFor(p, container));
			return;
		}
		// Any container already open for this player is closed with an event built from the
		// current view, and its mapping is removed before the new inventory opens.
		if (this.currentlyOpen.containsKey(p.getUniqueId())) {
			getInstanceFor(this.currentlyOpen.get(p.getUniqueId())).closeFor(new InventoryCloseEvent(p.getOpenInventory()));
			this.currentlyOpen.remove(p.getUniqueId());
		}
		getInstanceFor(container).openFor(p);
		p.openInventory(getInstanceFor(container).getInventory(p));
		this.currentlyOpen.put(p.getUniqueId(), container);
	}

	public void closeFor(Player p) {
		p.closeInventory();
	}

	/**
	 * Linear scan by exact class, so subclasses do not match; returns null when the class was
	 * never registered.
	 */
	public GenericContainer getInstanceFor(Class<? extends GenericContainer> container) {
		for (GenericContainer c:this.registeredContainers)
			if (c.getClass().equals(container))
				return c;
		return null;
	}

}
