package org.bukkit.scheduler;

/**
 * Stand-in for the game server's API: a task that the scheduler runs at a given tick.
 */
public class BukkitTask {
    final int taskId;
    final long dueTick;
    final Runnable task;

    BukkitTask(int taskId, long dueTick, Runnable task) {
        this.taskId = taskId;
        this.dueTick = dueTick;
        this.task = task;
    }

    public int getTaskId() {
        return taskId;
    }
}
