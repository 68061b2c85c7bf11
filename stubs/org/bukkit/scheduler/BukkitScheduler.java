package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler: only its asynchronous tasks.
 */
public class BukkitScheduler {

	private final List<Thread> tasks = new CopyOnWriteArrayList<>();

	/** Runs the task on a new thread, off the calling one. */
	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		Thread thread = new Thread(task);
		tasks.add(thread);
		thread.start();
	}

	/** Waits for the tasks that are still running, as the server stops. */
	public void awaitTasks() throws InterruptedException {
		for (Thread thread : tasks) {
			thread.join();
		}
	}
}
