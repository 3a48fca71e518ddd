/*
 * Each test starts the plug-in through Console in its own temporary folder, then checks the
 * printed console lines and the config.yml written under plugins/GoldenSpawn. A test that needs a
 * preset spawn, delay or message writes the config text before creating the Console, since the
 * plug-in reads it when enabled. Expected messages come from the plug-in's live config through
 * msg, so they follow the config text.
 */
package at.valrirex.gs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class MainTest {

	static final String STORED = "spawn: LOCV1|10.5|64.0|-3.0|90.0|0.0|world\n";
	static final String TELEPORTED = " teleported to world 10.5 64.0 -3.0 90.0 0.0";

	@TempDir
	File dir;

	/**
	 * Creates only the folder, not the file, so a test can write a config before the server starts
	 * and read it back afterwards.
	 */
	Path config() throws Exception {
		Path config = this.dir.toPath().resolve("plugins/GoldenSpawn/config.yml");
		Files.createDirectories(config.getParent());
		return config;
	}

	/**
	 * The cast assumes every top-level key holds a section, which holds for the settings and msg
	 * keys read here.
	 */
	Map<String, Map<String, Object>> yaml() throws Exception {
		return new Yaml().load(Files.readString(this.config()));
	}

	/**
	 * Reads Main.main, which exists only once a Console has enabled the plug-in, and replaces each
	 * %d with 1, as in the tests that use a delay of 1.
	 */
	static String msg(String key) {
		return Main.main.getConfig().getString("msg." + key).replace("%d", "1");
	}

	/**
	 * Asserts that the output holds these lines in this order.
	 */
	static void inOrder(List<String> out, String... lines) {
		// Each search starts after the previous match, so a line listed twice must be printed
		// twice: for out [a, b, a] and lines (a, a), the first match is at 0, giving at 1; the
		// second is found at 1 in [b, a], giving at 3.
		int at = 0;
		for (String line : lines) {
			int found = out.subList(at, out.size()).indexOf(line);
			assertTrue(found >= 0, "'" + line + "' from line " + at + " in " + out);
			at += found + 1;
		}
	}

	@Test
	void enableWritesEveryDefaultUnderTheHeader() throws Exception {
		// Even with no lines, the server keeps ticking until the 20-tick metrics task has run, so
		// its line is in the output.
		List<String> out = new Console(this.dir).run();
		inOrder(out, "§c[GoldenSpawn] §ePlugin enabled. Use /goldenspawnrl to reload.\u00c2\u20ac", "§aMetrics for goldenspawn enabled if you didn't disabled it in the bStats configuration.", "[Metrics] custom_messages: No");
		assertTrue(Files.readString(this.config()).startsWith("# GoldenSpawn is a plugin by SampleAuthor\n# Config-Created-Version: 1.4.5\n"));
		assertEquals(0, this.yaml().get("settings").get("delay"));
		// The 12 is the number of msg defaults the plug-in writes; adding a message key changes
		// it.
		assertEquals(12, this.yaml().get("msg").size());
		assertEquals("§c[GoldenSpawn] §eYou got teleported to spawn.", this.yaml().get("msg").get("spawn"));
	}

	@Test
	void enableKeepsSetValuesAndThePieReportsCustomMessages() throws Exception {
		// A msg.spawn set before enabling makes the pie report Yes and is kept, while the missing
		// defaults are still filled up to 12 keys.
		Files.writeString(this.config(), "msg:\n  spawn: Welcome home\n");
		assertTrue(new Console(this.dir).run().contains("[Metrics] custom_messages: Yes"));
		assertEquals("Welcome home", this.yaml().get("msg").get("spawn"));
		assertEquals(12, this.yaml().get("msg").size());
	}

	@Test
	void setspawnStoresWhereTheOperatorStands() throws Exception {
		// Five numbers after move also set yaw and pitch, so the stored line carries 90.0 and 0.0
		// rather than the join values.
		List<String> out = new Console(this.dir).run("op alice", "alice move 10.5 64 -3 90 0", "alice /setspawn");
		assertTrue(out.contains("[alice] " + msg("setspawn")));
		assertTrue(Files.readString(this.config()).contains(STORED));
	}

	@Test
	void adminCommandsRefuseTheConsoleAndPlayersWithoutPermission() throws Exception {
		// Lines without a player name come from the console; bob is not an operator, so
		// hasPermission is false. Each refusal is followed by a line such as "/setspawn", the
		// usage the server prints when onCommand returns false.
		List<String> out = new Console(this.dir).run("setspawn", "goldenspawnrl", "spawn", "bob /setspawn", "bob /goldenspawnrl");
		String console = msg("notplayer"), bob = "[bob] " + msg("missingpermission");
		inOrder(out, console, "/setspawn", console, "/goldenspawnrl", console, "/spawn", bob, "[bob] /setspawn", bob, "[bob] /goldenspawnrl");
	}

	@Test
	void spawnTeleportsAtOnce() throws Exception {
		Files.writeString(this.config(), STORED);
		// The delay defaults to 0, so the teleport comes before the confirmation.
		inOrder(new Console(this.dir).run("bob /spawn"), "bob" + TELEPORTED, "[bob] " + msg("spawn"));
	}

	@Test
	void spawnReportsAMissingOrMalformedSpawn() throws Exception {
		// Each case is the config text followed by the message keys expected in order; the empty
		// text leaves no spawn, and the OLD prefix gives two messages. The keys are overwritten in
		// place with full lines below.
		String[][] cases = { { "", "spawnnotfound" }, { "spawn: OLD|1|2|3|4|5|world\n", "deprecatedlocationformat", "invalidlocationformat" }, { "spawn: LOCV1|1|2|3\n", "invalidlocationparameters" } };
		for (String[] c : cases) {
			Files.writeString(this.config(), c[0]);
			List<String> out = new Console(this.dir).run("bob /spawn");
			for (int i = 1; i < c.length; i++) {
				c[i] = "[bob] " + msg(c[i]);
			}
			inOrder(out, Arrays.copyOfRange(c, 1, c.length));
		}
	}

	@Test
	void delayedSpawnWaitsAndOnlyTurningTheHeadKeepsIt() throws Exception {
		Files.writeString(this.config(), "settings:\n  delay: 1\n" + STORED);
		// bob joined at 0 64 0 facing 0 0, so this move changes only yaw and pitch.
		List<String> out = new Console(this.dir).run("bob /spawn", "bob move 0 64 0 90 45");
		// The metrics line comes 20 ticks after the start, so the teleport waited as long.
		inOrder(out, "[bob] " + msg("teleportwait"), "[Metrics] custom_messages: No", "bob" + TELEPORTED, "[bob] " + msg("spawn"));
	}

	@Test
	void delayedSpawnIsCancelledByMovingAndNotQueuedTwice() throws Exception {
		Files.writeString(this.config(), "settings:\n  delay: 1\n" + STORED);
		List<String> out = new Console(this.dir).run("carol /spawn", "carol /spawn", "carol move 0 65 0", "dave /spawn", "dave move 0 65 0", "dave /spawn");
		inOrder(out, "[carol] " + msg("teleportwait"), "[carol] " + msg("alreadyteleporting"), "[carol] " + msg("moved"));
		// The server runs pending tasks before stopping, so carol's delayed task had its chance to
		// run.
		assertFalse(out.contains("carol" + TELEPORTED));
		// A new /spawn after moving leaves the moved request cancelled.
		inOrder(out, "[dave] " + msg("moved"), "dave" + TELEPORTED);
	}

	@Test
	void reloadTakesEditedMessagesAndDelay() throws Exception {
		Console console = new Console(this.dir);
		// The file is edited after the enable, so the old values stay in memory until
		// /goldenspawnrl; the replacements depend on the default text holding "sucessfully
		// reloaded" and "delay: 0".
		Files.writeString(this.config(), Files.readString(this.config()).replace("sucessfully reloaded", "reloaded").replace("delay: 0", "delay: 1") + STORED);
		List<String> out = console.run("op alice", "alice /goldenspawnrl", "alice /spawn");
		inOrder(out, "[alice] §c[GoldenSpawn] §eMessages and settings reloaded.", "[alice] " + msg("teleportwait"));
		// No usage line means onCommand returned true for the reload.
		assertFalse(out.contains("[alice] /goldenspawnrl"));
	}
}
