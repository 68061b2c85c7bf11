package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's AsyncPlayerChatEvent: the server sends String.format(format, name, message)
 * to each recipient.
 */
public class AsyncPlayerChatEvent extends PlayerEvent {

	private final String message;
	private final Set<Player> recipients;
	private String format = "<%1$s> %2$s";

	public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
		super(player);
		this.message = message;
		this.recipients = recipients;
	}

	public String getMessage() {
		return message;
	}

	public Set<Player> getRecipients() {
		return recipients;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * Unchecked here; Bukkit's setFormat throws on a null or invalid format.
	 */
	public void setFormat(String format) {
		this.format = format;
	}
}
