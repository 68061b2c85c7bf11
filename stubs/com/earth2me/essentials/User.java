package com.earth2me.essentials;

import java.math.BigDecimal;

import org.bukkit.entity.Player;

/**
 * Stand-in for an Essentials user: money starts at 0 and god mode off.
 */
public class User {

	Player base;
	private BigDecimal money = BigDecimal.ZERO;
	private boolean godMode;

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public boolean isGodModeEnabled() {
		return godMode;
	}

	public void setGodModeEnabled(boolean godMode) {
		this.godMode = godMode;
	}

	/** The address the player last joined from. */
	public String getLastLoginAddress() {
		return base.getAddress().getHostString();
	}
}
