package org.bukkit.block;

/**
 * Stand-in for Bukkit's Sign: its four lines.
 */
public class Sign implements BlockState {

	private final String[] lines;

	public Sign(String[] lines) {
		this.lines = lines;
	}

	public String getLine(int index) {
		return lines[index];
	}
}
