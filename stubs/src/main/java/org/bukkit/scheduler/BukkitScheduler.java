// Stand-in for Paper's BukkitScheduler: an interface, as the bStats jar calls it; the server implements it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
