package org.bukkit.event.block;

/**
 * Stand-in for Bukkit's Action of a player's interaction.
 */
public enum Action {
	RIGHT_CLICK_BLOCK
}
