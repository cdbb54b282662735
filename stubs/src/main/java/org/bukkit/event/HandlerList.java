// Stand-in for Paper's HandlerList: the handlers of one event kind, in registration order.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<Registered> handlers = new ArrayList<>();

    /** One @EventHandler method of a listener; it only takes events of its parameter's type. */
    public record Registered(Listener listener, Method method, Class<?> eventType, Plugin plugin) {}

    public HandlerList() {
        synchronized (ALL) { ALL.add(this); }
    }

    public synchronized void register(Registered handler) { handlers.add(handler); }

    public synchronized void unregister(Listener listener) { handlers.removeIf(h -> h.listener() == listener); }

    public synchronized List<Registered> getRegisteredListeners() { return new ArrayList<>(handlers); }

    public static void unregisterAll() {
        synchronized (ALL) { ALL.forEach(list -> { synchronized (list) { list.handlers.clear(); } }); }
    }

    /** Calls the handlers over a copy, so a handler may register or unregister others. */
    public void call(Event event) {
        for (Registered h : getRegisteredListeners()) {
            if (!h.eventType().isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
