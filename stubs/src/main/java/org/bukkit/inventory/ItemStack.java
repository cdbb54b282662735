// Stand-in for Paper's org.bukkit.inventory.ItemStack: only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.meta.ItemMeta;

@SerializableAs("ItemStack")
public class ItemStack implements ConfigurationSerializable {
    private Material type;
    private int amount;
    private ItemMeta meta; // null unless a name or lore is set

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = Objects.requireNonNull(type, "type"); }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() { return meta != null; }

    // A copy of the meta (or a new empty one); null for AIR.
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    // Stores a copy; null clears. AIR takes no meta.
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) { meta = null; return true; }
        if (type.isAir()) return false;
        meta = itemMeta.hasDisplayName() || itemMeta.hasLore() ? itemMeta.clone() : null;
        return true;
    }

    /**
     * Falls back to the material's enum name as plain text, where Paper builds a formatted,
     * hoverable component from the item's translated name.
     */
    public Component displayName() {
        return meta != null && meta.hasDisplayName() ? meta.displayName() : Component.text(type.name());
    }

    // Same type and equal meta; the amount is ignored.
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack s && isSimilar(s) && amount == s.amount;
    }

    @Override public int hashCode() { return Objects.hash(type, amount, meta); }

    @Override public String toString() { return type + " x " + amount; }

    /**
     * Writes the name and lore as top-level MiniMessage strings, where Paper writes a data version
     * and puts them under a nested meta entry, so the saved form differs.
     */
    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) map.put("name", MiniMessage.miniMessage().serialize(meta.displayName()));
        if (meta != null && meta.hasLore()) {
            List<String> lines = new ArrayList<>();
            for (Component line : meta.lore()) lines.add(MiniMessage.miniMessage().serialize(line));
            map.put("lore", lines);
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        Object amount = map.get("amount");
        ItemStack item = new ItemStack(Material.valueOf(map.get("type").toString()),
                amount instanceof Number n ? n.intValue() : 1);
        ItemMeta meta = new ItemMeta();
        if (map.get("name") != null) meta.displayName(MiniMessage.miniMessage().deserialize(map.get("name").toString()));
        if (map.get("lore") instanceof List<?> lines) {
            List<Component> lore = new ArrayList<>();
            for (Object line : lines) lore.add(MiniMessage.miniMessage().deserialize(String.valueOf(line)));
            meta.lore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }
}
