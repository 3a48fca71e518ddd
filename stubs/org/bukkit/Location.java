/*
 * Has no setters, unlike Bukkit's mutable Location.
 */
package org.bukkit;

/**
 * Stand-in for Bukkit's Location: a world, x, y, z, yaw and pitch.
 */
public class Location {

	private final World world;
	private final double x, y, z;
	private final float yaw, pitch;

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() {
		return this.world;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public float getYaw() {
		return this.yaw;
	}

	public float getPitch() {
		return this.pitch;
	}
}
