// Stand-in for Paper's Event: each kind hands out its own HandlerList.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
