// Stand-in for Paper's CraftingInventory: slot 0 is the result, 1-9 the grid. A change to the grid makes
// the server compute the result again (and fire PrepareItemCraftEvent).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {
    private InventoryView view;
    private boolean batch;

    public CraftingInventory() {
        super(InventoryType.WORKBENCH, 10, Component.text(InventoryType.WORKBENCH.getDefaultTitle()));
    }

    public InventoryView getView() { return view; }
    public void setView(InventoryView view) { this.view = view; }

    @Override
    public void setItem(int slot, ItemStack item) {
        super.setItem(slot, item);
        if (slot > 0 && !batch && view != null) Bukkit.getServer().prepareCraft(this);
    }

    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) matrix[i] = getItem(i + 1);
        return matrix;
    }

    public void setMatrix(ItemStack[] matrix) {
        batch = true;
        // Entries past the ninth are skipped; Bukkit throws IllegalArgumentException for an array
        // longer than the grid.
        for (int i = 0; i < 9; i++) setItem(i + 1, i < matrix.length ? matrix[i] : null);
        batch = false;
        if (view != null) Bukkit.getServer().prepareCraft(this);
    }

    public ItemStack getResult() { return getItem(0); }
    public void setResult(ItemStack result) { super.setItem(0, result); }
}
