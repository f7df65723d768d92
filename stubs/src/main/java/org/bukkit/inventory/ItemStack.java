/* Stand-in for Bukkit's ItemStack: an item named by its type, and an amount. */
package org.bukkit.inventory;

public class ItemStack {
    private final String type;
    private final int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount + "x" + type;
    }
}
