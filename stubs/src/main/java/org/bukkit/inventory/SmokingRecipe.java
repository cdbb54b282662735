// Stand-in for Paper's org.bukkit.inventory.SmokingRecipe.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public class SmokingRecipe extends CookingRecipe {
    public SmokingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result, input, experience, cookingTime);
    }
}
