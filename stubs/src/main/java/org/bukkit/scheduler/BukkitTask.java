// Stand-in for Paper's BukkitTask: a scheduled task that can be cancelled.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long runAt;
    private volatile boolean cancelled;

    public BukkitTask(Runnable task, long runAt) {
        this.task = task;
        this.runAt = runAt;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
    public long getRunAt() { return runAt; }
    public Runnable getTask() { return task; }
}
