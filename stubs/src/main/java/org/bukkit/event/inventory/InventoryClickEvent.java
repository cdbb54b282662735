// Stand-in for Paper's InventoryClickEvent: one click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryView view;
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private boolean cancelled;

    /**
     * No getSlot, setCurrentItem or hotbar button here; Bukkit's event has all three.
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, ClickType click, InventoryAction action) {
        this.view = view;
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
    }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public Inventory getClickedInventory() { return view.getInventory(rawSlot); }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public InventoryType.SlotType getSlotType() { return slotType; }
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
    public ItemStack getCursor() { return view.getCursor(); }
    public ClickType getClick() { return click; }
    public InventoryAction getAction() { return action; }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}
