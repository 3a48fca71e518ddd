package at.valrirex.gs.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import at.valrirex.gs.Console;
import at.valrirex.gs.Main;

class GoldenSpawnAPITest {

	@TempDir
	File dir;

	/**
	 * Another plug-in that calls the API.
	 */
	static Plugin caller(boolean enabled) {
		// The enabled flag decides whether the API refuses the caller with
		// PluginDisabledException.
		return new Plugin() {
			public boolean isEnabled() {
				return enabled;
			}

			public String getName() {
				return "Homes";
			}

			public PluginDescriptionFile getDescription() {
				return new PluginDescriptionFile(Map.of("version", "2.0"));
			}
		};
	}

	@Test
	void loadsTheSpawnThatSetspawnStored() throws Exception {
		new Console(this.dir).run("op alice", "alice move 10.5 64 -3 90 0", "alice /setspawn");
		GoldenSpawnAPI api = new GoldenSpawnAPI(caller(true));
		api.loadLocation();
		Location loc = api.getSpawnLocation().location;
		assertEquals("world 10.5 64.0 -3.0 90.0 0.0", loc.getWorld().getName() + " " + loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " + loc.getYaw() + " " + loc.getPitch());
	}

	@Test
	void savedLocationIsWhereSpawnTakesPlayers() throws Exception {
		Console console = new Console(this.dir);
		SpawnLocation spawn = new SpawnLocation();
		spawn.location = new Location(Bukkit.getWorld("world"), 1, 70, 2, 45, 10);
		// The three-argument form takes the spawn to store; the Console created before it is still
		// running the same plug-in, so /spawn there reads the saved line.
		new GoldenSpawnAPI(caller(true), LocationFormat.LOCV1, spawn).saveLocation();
		assertTrue(Files.readString(new File(this.dir, "plugins/GoldenSpawn/config.yml").toPath()).contains("spawn: LOCV1|1.0|70.0|2.0|45.0|10.0|world\n"));
		assertTrue(console.run("bob /spawn").contains("bob teleported to world 1.0 70.0 2.0 45.0 10.0"));
	}

	@Test
	void refusesBadSpawnsDisabledCallersAndMissingLocations() throws Exception {
		new Console(this.dir);
		GoldenSpawnAPI api = new GoldenSpawnAPI(caller(true));
		// null removes the spawn; three numbers fail the argument count; "a" fails parsing; OLD
		// has seven parts but fails the format check, which loadFromConfig runs before the count.
		String[][] cases = { { null, "No spawn set." }, { "LOCV1|1|2|3", "Malformed spawn location." }, { "LOCV1|a|2|3|4|5|world", "Malformed spawn location." },
				{ "OLD|1|2|3|4|5|world", "Plugin wants to use the LOCV1 format, but server uses different." } };
		for (String[] c : cases) {
			Main.main.getConfig().set("spawn", c[0]);
			assertEquals("Homes 2.0 caused this exception | " + c[1], assertThrows(GoldenSpawnAPI.SpawnLoadException.class, api::loadLocation).getMessage());
		}
		// After only failed loads no location is held, so getSpawnLocation throws.
		assertTrue(assertThrows(NullPointerException.class, api::getSpawnLocation).getMessage().startsWith("Homes 2.0 caused this exception | GoldenSpawnAPI has no location given."));
		// A disabled caller is refused when the format is passed to the constructor, and with the
		// one-argument form only at loadLocation.
		assertThrows(PluginDisabledException.class, () -> new GoldenSpawnAPI(caller(false), LocationFormat.LOCV1));
		assertThrows(PluginDisabledException.class, new GoldenSpawnAPI(caller(false))::loadLocation);
	}
}
