// Stand-in for Paper's PrepareItemCraftEvent: fired after the server computed a crafting grid's result.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final CraftingInventory inventory;
    private final InventoryView view;

    /**
     * No recipe or repair flag; Bukkit's event also gives getRecipe and isRepair.
     */
    public PrepareItemCraftEvent(CraftingInventory inventory, InventoryView view) {
        this.inventory = inventory;
        this.view = view;
    }

    public CraftingInventory getInventory() { return inventory; }
    public InventoryView getView() { return view; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}
