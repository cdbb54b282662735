// Stand-in for Paper's EntityPickupItemEvent: fired before a picked-up item enters the inventory.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityPickupItemEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final HumanEntity entity;
    private boolean cancelled;

    /**
     * No item or remaining count, which Bukkit's event gives through getItem and getRemaining.
     */
    public EntityPickupItemEvent(HumanEntity entity) { this.entity = entity; }

    public HumanEntity getEntity() { return entity; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}
