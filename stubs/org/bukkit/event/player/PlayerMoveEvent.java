/*
 * Cannot be cancelled, unlike Bukkit's PlayerMoveEvent.
 */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's PlayerMoveEvent.
 */
public class PlayerMoveEvent {

	private final Player player;
	private final Location from, to;

	public PlayerMoveEvent(Player player, Location from, Location to) {
		this.player = player;
		this.from = from;
		this.to = to;
	}

	public Player getPlayer() {
		return this.player;
	}

	public Location getFrom() {
		return this.from;
	}

	public Location getTo() {
		return this.to;
	}
}
