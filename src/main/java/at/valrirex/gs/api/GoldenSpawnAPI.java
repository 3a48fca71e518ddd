package at.valrirex.gs.api;

import org.bukkit.plugin.Plugin;

/**
 * The GoldenSpawnAPI, for easier access to GoldenSpawn from non GoldenSpawn
 * plugins.
 */
public class GoldenSpawnAPI {

    /**
     * The plugin
     */
    private Plugin plugin;

    /**
     * The location format to use.
     */
    public LocationFormat format = LocationFormat.LOCV1;

    /**
     * The spawn location.
     */
    public SpawnLocation location;

    /**
     * Create a new API with the given plugin.
     * 
     * @param plugin The plugin
     */
    public GoldenSpawnAPI(Plugin plugin) {
        // Only this constructor skips the enabled check. loadLocation and getSpawnLocation still
        // check later.
        this.plugin = plugin;
    }

    /**
     * Create a new API with the given plugin and location format.
     * 
     * @param plugin The plugin
     * @param format The location format
     */
    public GoldenSpawnAPI(Plugin plugin, LocationFormat format) {
        if (!plugin.isEnabled()) {
            throw new PluginDisabledException("API used by disabled Plugin.");
        }
        this.plugin = plugin;
        this.format = format;
    }

    /**
     * Create a new API with the given plugin, location format and location.
     * 
     * @param plugin The plugin
     * @param format The location format
     * @param loc    The location to use
     */
    public GoldenSpawnAPI(Plugin plugin, LocationFormat format, SpawnLocation loc) {
        if (!plugin.isEnabled()) {
            throw new PluginDisabledException("API used by disabled Plugin.");
        }
        this.plugin = plugin;
        this.format = format;
        this.location = loc;
    }

    /**
     * Load the spawn location. This method will throw exceptions, when there is no
     * spawn set, when the spawn is corrupted or when the local format is different
     * from the format you've specified in the constructor.
     */
    public void loadLocation() {
        if (!plugin.isEnabled()) {
            throw new PluginDisabledException("API used by disabled Plugin.");
        }

        SpawnLocation loc = new SpawnLocation();
        LoadResult result = loc.loadFromConfig(format);

        // Only LoadResult.OK gets past these checks. Every other result becomes a
        // SpawnLoadException naming the calling plugin.
        if (result.equals(LoadResult.NO_SPAWN)) {
            throw new SpawnLoadException(
                    plugin.getName() + " " + plugin.getDescription().getVersion() + " caused this exception | No spawn set.");
        } else if (result.equals(LoadResult.INVALID_LOCATION)) {
            throw new SpawnLoadException(plugin.getName() + " " + plugin.getDescription().getVersion() + " caused this exception | Malformed spawn location.");
        } else if (result.equals(LoadResult.INVALID_FORMAT)) {
            throw new SpawnLoadException(plugin.getName() + " " + plugin.getDescription().getVersion() + " caused this exception | Plugin wants to use the " + format.toString() + " format, but server uses different.");
        }

        // The field is replaced only after a successful load, so a failed load keeps any earlier
        // location.
        location = loc;
    }

    /**
     * Get the spawn location. This method throws an exception when your spawn
     * location wasn't loaded yet.
     * 
     * @return The loaded spawn location.
     */
    public SpawnLocation getSpawnLocation() {
        // The disabled check runs first, then the check for a missing location.
        if (!plugin.isEnabled()) {
            throw new PluginDisabledException("API used by disabled Plugin.");
        } else if (plugin == null) {
            throw new NullPointerException("GoldenSpawnAPI has a null plugin given.");
        } else if (location == null) {
            throw new NullPointerException(plugin.getName() + " " + plugin.getDescription().getVersion() + " caused this exception | GoldenSpawnAPI has no location given. Load it with loadLocation() or give a SpawnLocation parameter at the constructor.");
        }
        return location;
    }

    /**
     * Saves the spawn location to config. Sets the spawn.
     */
    public void saveLocation() {
        // Needs a location from loadLocation or the three-argument constructor first.
        location.saveToConfig();
    }

    /**
     * An exception <i>explicitely</i> for spawn loading.
     */
    public class SpawnLoadException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public SpawnLoadException(String errorMessage) {
            super(errorMessage);
        }
    }
}
