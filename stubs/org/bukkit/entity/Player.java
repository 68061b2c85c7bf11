package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's online player: its messages print on the server console as "[NAME] text".
 */
public class Player implements CommandSender {

	private final String name;
	private final String address;
	private final List<String> permissions;

	/** permissions is a comma list, or "op" for every permission. */
	public Player(String name, String address, String permissions) {
		this.name = name;
		this.address = address;
		this.permissions = Arrays.asList(permissions.split(","));
	}

	public String getName() {
		return name;
	}

	/** The offline-mode UUID, made from the name. */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public InetSocketAddress getAddress() {
		return InetSocketAddress.createUnresolved(address, 0);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains("op") || permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getConsoleSender().sendMessage("[" + name + "] " + message);
	}
}
