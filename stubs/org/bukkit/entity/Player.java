package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a Bukkit player: what they get shows on the server console.
 */
public class Player implements CommandSender {

	private final String name;

	/**
	 * Where the player stands; the server moves them.
	 */
	public Location location;

	/**
	 * Operators hold every permission that plugin.yml gives to op by default.
	 */
	public boolean op;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public boolean hasPermission(String permission) {
		return this.op;
	}

	public Location getLocation() {
		return this.location;
	}

	public void teleport(Location loc) {
		this.location = loc;
		Bukkit.getConsoleSender().sendMessage(this.name + " teleported to " + loc.getWorld().getName() + " " + loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " + loc.getYaw() + " " + loc.getPitch());
	}

	public void sendMessage(String message) {
		Bukkit.getConsoleSender().sendMessage("[" + this.name + "] " + message);
	}
}
