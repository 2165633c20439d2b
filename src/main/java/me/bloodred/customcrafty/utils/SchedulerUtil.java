/*
 * Hands tasks to the server's scheduler for CustomCraftyPlugin.scheduleTask and
 * scheduleDelayedTask: a sync task runs on the main thread, an async one on the scheduler's pool,
 * and a delay counts ticks.
 */
package me.bloodred.customcrafty.utils;

import org.bukkit.plugin.java.JavaPlugin;

public class SchedulerUtil {

    /**
     * Runs the task on the next tick, on the main thread or, when async, off it
     */
    public static void scheduleTask(JavaPlugin plugin, Runnable task, boolean async) {
        if (async) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, task);
        } else {
            plugin.getServer().getScheduler().runTask(plugin, task);
        }
    }

    /**
     * Runs the task after the delay in ticks, on the main thread or, when async, off it
     */
    public static void scheduleDelayedTask(JavaPlugin plugin, Runnable task, long delay, boolean async) {
        if (async) {
            plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, task, delay);
        } else {
            plugin.getServer().getScheduler().runTaskLater(plugin, task, delay);
        }
    }
}
