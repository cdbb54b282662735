// Stand-in for Paper's Inventory: one plain class holding the slots. getItem hands out the stored stack
// itself (changes to it show in the slot, as with Paper's mirrors); setItem stores a copy.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final Component title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryType type, int size, Component title) {
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryType getType() { return type; }
    public Component title() { return title; }
    public int getSize() { return items.length; }
    public List<HumanEntity> getViewers() { return viewers; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public ItemStack[] getContents() { return items.clone(); }

    public void clear() {
        for (int i = 0; i < items.length; i++) setItem(i, null);
    }

    /** Slots that addItem fills: all but a crafting result. */
    protected int firstStorageSlot() { return type == InventoryType.WORKBENCH || type == InventoryType.CRAFTING ? 1 : 0; }
    protected int storageEnd() { return items.length; }

    /** Merges into similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < stacks.length; a++) {
            int amount = stacks[a].getAmount();
            int max = stacks[a].getMaxStackSize();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int i = firstStorageSlot(); i < storageEnd() && amount > 0; i++) {
                    ItemStack here = items[i];
                    if (pass == 0 ? here == null || !here.isSimilar(stacks[a]) : here != null) continue;
                    int have = here == null ? 0 : here.getAmount();
                    int put = Math.min(amount, max - have);
                    if (put <= 0) continue;
                    ItemStack stack = stacks[a].clone();
                    stack.setAmount(have + put);
                    setItem(i, stack);
                    amount -= put;
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[a].clone();
                rest.setAmount(amount);
                left.put(a, rest);
            }
        }
        return left;
    }
}
