/*
 * Stand-in for Bukkit's scheduler: sync tasks wait in a list, from any thread, and run on the main
 * thread when the host ticks. A delay below one tick runs on the next tick.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static class Task {
        final Runnable run;
        final long period;
        long due;

        Task(Runnable run, long due, long period) {
            this.run = run;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;
    private int ids;

    public synchronized int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, now + Math.max(1, delay), period));
        return ++ids;
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, 0);
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    /** Runs the tasks due at the next tick; tasks they schedule wait for a later one. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            now++;
            for (Task t : new ArrayList<>(tasks))
                if (t.due <= now) {
                    due.add(t);
                    if (t.period > 0)
                        t.due = now + t.period;
                    else
                        tasks.remove(t);
                }
        }
        for (Task t : due)
            t.run.run();
    }
}
