// Stand-in for Paper's org.bukkit.inventory.RecipeChoice: exact-item and material choices.
package org.bukkit.inventory;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;

public interface RecipeChoice {
    boolean test(ItemStack item);

    class ExactChoice implements RecipeChoice {
        private final ItemStack item;

        public ExactChoice(ItemStack item) { this.item = item.clone(); }

        @Override public boolean test(ItemStack other) { return item.isSimilar(other); }

        @Override public String toString() {
            String s = "exact " + item.getType();
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName())
                s += " \"" + PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName()) + "\"";
            return s;
        }
    }

    class MaterialChoice implements RecipeChoice {
        private final Material material;

        /**
         * Takes one material; Paper's MaterialChoice also accepts several materials or a tag.
         */
        public MaterialChoice(Material material) { this.material = material; }

        @Override public boolean test(ItemStack other) { return other != null && other.getType() == material; }

        @Override public String toString() { return "material " + material; }
    }
}
