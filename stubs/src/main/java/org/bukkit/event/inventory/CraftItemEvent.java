// Stand-in for Paper's CraftItemEvent: a click on a crafting result; its handlers sit on InventoryClickEvent's list.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click, InventoryAction action) {
        super(view, slotType, rawSlot, click, action);
    }

    @Override public CraftingInventory getInventory() { return (CraftingInventory) super.getInventory(); }
}
