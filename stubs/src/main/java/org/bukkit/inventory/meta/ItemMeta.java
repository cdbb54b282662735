// Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta: a plain class holding a display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;

    public void displayName(Component name) { this.displayName = name; }
    public Component displayName() { return displayName; }
    public boolean hasDisplayName() { return displayName != null; }

    // Null or an empty list clears the lore.
    public void lore(List<Component> lines) { this.lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines); }
    // A new mutable copy, or null when there is none.
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    public boolean hasLore() { return lore != null; }

    @Override public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore); }
}
