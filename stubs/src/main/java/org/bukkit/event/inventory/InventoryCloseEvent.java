// Stand-in for Paper's InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryView view;

    /**
     * Paper's event also reports why the window closed; no reason is kept here.
     */
    public InventoryCloseEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public HumanEntity getPlayer() { return view.getPlayer(); }

    public static HandlerList getHandlerList() { return HANDLERS; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}
