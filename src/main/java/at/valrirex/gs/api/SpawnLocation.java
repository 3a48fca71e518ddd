package at.valrirex.gs.api;

import org.bukkit.Bukkit;
import org.bukkit.Location;

import at.valrirex.gs.Main;

/**
 * The spawn, as GoldenSpawn stores it under "spawn" in its config.
 */
public class SpawnLocation {

	/**
	 * The spawn location.
	 */
	public Location location;

	/**
	 * Loads the spawn from the config. Only OK keeps the location.
	 * 
	 * @param format The location format the spawn must have
	 * @return How the load went
	 */
	public LoadResult loadFromConfig(LocationFormat format) {
		String spawn = Main.main.getConfig().getString("spawn");
		if (spawn == null) {
			return LoadResult.NO_SPAWN;
		}
		String[] locArgs = spawn.split("\\|");
		if (!locArgs[0].equalsIgnoreCase(format.name)) {
			return LoadResult.INVALID_FORMAT;
		}
		if (locArgs.length != format.requiredArgs) {
			return LoadResult.INVALID_LOCATION;
		}
		try {
			this.location = new Location(Bukkit.getWorld(locArgs[6]), Main.main.parseDouble(locArgs[1]), Main.main.parseDouble(locArgs[2]), Main.main.parseDouble(locArgs[3]), Main.main.parseFloat(locArgs[4]), Main.main.parseFloat(locArgs[5]));
		} catch (NumberFormatException e) {
			return LoadResult.INVALID_LOCATION;
		}
		return LoadResult.OK;
	}

	/**
	 * Stores the location as the spawn, in the format that /setspawn writes, and saves the config.
	 */
	public void saveToConfig() {
		Main.main.getConfig().set("spawn", "LOCV1|" + this.location.getX() + "|" + this.location.getY() + "|" + this.location.getZ() + "|" + this.location.getYaw() + "|" + this.location.getPitch() + "|" + this.location.getWorld().getName());
		Main.main.saveConfig();
	}
}
