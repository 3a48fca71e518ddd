package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;

/**
 * Stand-in for Bukkit's static access to the running server (see Server).
 */
public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}

	public static ConsoleCommandSender getConsoleSender() {
		return server.console;
	}

	public static World getWorld(String name) {
		return server.world.getName().equals(name) ? server.world : null;
	}
}
