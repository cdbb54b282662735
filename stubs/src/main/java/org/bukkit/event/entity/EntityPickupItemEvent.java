// Stand-in for Paper's EntityPickupItemEvent: fired before a picked-up item enters the inventory.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityPickupItemEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final HumanEntity entity;
    private final ItemStack item;
    private boolean cancelled;

    public EntityPickupItemEvent(HumanEntity entity, ItemStack item) {
        this.entity = entity;
        this.item = item;
    }

    public HumanEntity getEntity() { return entity; }
    public ItemStack getItemStack() { return item; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}
