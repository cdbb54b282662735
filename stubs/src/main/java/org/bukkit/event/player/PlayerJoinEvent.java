// Stand-in for Paper's PlayerJoinEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;

    /**
     * Lacks the join message that Paper's event carries.
     */
    public PlayerJoinEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }

    public static HandlerList getHandlerList() { return HANDLERS; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
}
