// Stand-in for Paper's org.bukkit.inventory.ShapedRecipe: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class ShapedRecipe extends Recipe {
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> choices = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { super(key, result); }

    // 1-3 rows of at most 3 characters; ' ' is an empty slot. Ingredients of characters no longer in the shape are dropped.
    public ShapedRecipe shape(String... shape) {
        if (shape == null || shape.length < 1 || shape.length > 3)
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
        for (String row : shape)
            if (row == null || row.length() > 3)
                throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters: " + row);
        rows = shape.clone();
        choices.keySet().removeIf(c -> String.join("", rows).indexOf(c) < 0);
        return this;
    }

    public String[] getShape() { return rows.clone(); }

    public ShapedRecipe setIngredient(char key, RecipeChoice choice) {
        if (String.join("", rows).indexOf(key) < 0)
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        choices.put(key, choice);
        return this;
    }

    // Only characters that were given an ingredient appear (no null values).
    public Map<Character, RecipeChoice> getChoiceMap() { return new LinkedHashMap<>(choices); }
}
