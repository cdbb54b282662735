// Stand-in for Paper's org.bukkit.inventory.StonecuttingRecipe: one input, one result.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public class StonecuttingRecipe extends Recipe {
    private final RecipeChoice input;

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        super(key, result);
        this.input = input;
    }

    /**
     * Returns the stored choice itself, where Paper hands back a clone.
     */
    public RecipeChoice getInputChoice() { return input; }
}
