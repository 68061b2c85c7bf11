package com.earth2me.essentials;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Essentials plug-in: its users, by name, with the money, god mode and login
 * address that IDSystem reads. The server console sets money and god mode.
 */
public class Essentials extends JavaPlugin {

	private final Map<String, User> users = new ConcurrentHashMap<>();

	public User getUser(String name) {
		return users.computeIfAbsent(name, key -> new User());
	}

	public User getUser(Player player) {
		User user = getUser(player.getName());
		user.base = player;
		return user;
	}
}
