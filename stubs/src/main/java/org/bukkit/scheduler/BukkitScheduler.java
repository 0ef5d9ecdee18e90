package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the game server's API: the main-thread scheduler. Time moves only when the
 * stand-in server ticks it, one tick at a time.
 */
public class BukkitScheduler {
    // In the order the tasks were scheduled, which is the order due tasks run in.
    private final List<BukkitTask> pending = new ArrayList<>();
    private int nextTaskId = 1;
    private long currentTick;

    public long getCurrentTick() {
        return currentTick;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(nextTaskId++, currentTick + Math.max(1, delay), task);
        pending.add(scheduled);
        return scheduled;
    }

    public void cancelTask(int taskId) {
        pending.removeIf(t -> t.taskId == taskId);
    }

    public void tick() {
        currentTick++;
        // A running task may schedule or cancel others, so the due one is looked up afresh each time.
        for (BukkitTask due; (due = pending.stream().filter(t -> t.dueTick <= currentTick).findFirst().orElse(null)) != null; ) {
            pending.remove(due);
            due.task.run();
        }
    }
}
