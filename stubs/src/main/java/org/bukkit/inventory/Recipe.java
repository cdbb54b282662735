// Stand-in for Paper's org.bukkit.inventory.Recipe: a keyed recipe with a result.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public abstract class Recipe {
    private final NamespacedKey key;
    private final ItemStack result;

    protected Recipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }
}
