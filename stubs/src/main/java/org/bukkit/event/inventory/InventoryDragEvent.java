// Stand-in for Paper's InventoryDragEvent: the cursor spread over several raw slots.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryView view;
    private final Map<Integer, ItemStack> newItems;
    private boolean cancelled;

    /**
     * Keeps only the raw slots; Bukkit's event also gives the new items, the old and new cursor,
     * the drag type and the inventory slots.
     */
    public InventoryDragEvent(InventoryView view, Map<Integer, ItemStack> newItems) {
        this.view = view;
        this.newItems = newItems;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public Set<Integer> getRawSlots() { return newItems.keySet(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}
