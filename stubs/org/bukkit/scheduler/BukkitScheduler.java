package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler: a task runs on the server thread after the given ticks.
 */
public interface BukkitScheduler {

	void runTaskLater(Plugin plugin, Runnable task, long delay);
}
