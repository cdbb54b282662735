// Stand-in for Paper's PluginManager: registers @EventHandler methods and calls events.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {

    /**
     * Takes public handlers only and skips any enabled check; Paper also registers the class's
     * non-public handlers and throws for a disabled plug-in.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1) continue;
            Class<?> type = method.getParameterTypes()[0];
            handlerList(type).register(new HandlerList.Registered(listener, method, type, plugin));
        }
    }

    /** The list an event kind shares: its own getHandlerList, or the nearest superclass's. */
    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                return (HandlerList) m.invoke(null);
            } catch (ReflectiveOperationException ignored) {}
        }
        throw new IllegalArgumentException("No HandlerList for " + type.getName());
    }

    public void callEvent(Event event) { event.getHandlers().call(event); }
}
