// Stand-in for Paper's org.bukkit.inventory.CookingRecipe: input, experience and cooking time.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/**
 * No setters, group or getInput here, unlike Bukkit.
 */
public abstract class CookingRecipe extends Recipe {
    private final RecipeChoice input;
    private final float experience;
    private final int cookingTime;

    protected CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result);
        this.input = input;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public RecipeChoice getInputChoice() { return input; }
    public float getExperience() { return experience; }
    public int getCookingTime() { return cookingTime; }
}
