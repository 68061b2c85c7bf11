package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler: only its asynchronous tasks.
 */
public class BukkitScheduler {

	/** Runs the task on a new thread, off the calling one. */
	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		new Thread(task).start();
	}
}
