/* Stand-in for Bukkit's Event: what PluginManager hands to the @EventHandler methods. */
package org.bukkit.event;

public abstract class Event {
}
