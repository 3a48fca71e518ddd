package at.valrirex.gs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;

/**
 * Starts the stand-in server in a folder; run feeds it console lines and gives what it printed.
 */
public class Console {

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final Server server;

	public Console(File folder) throws Exception {
		this.server = new Server(folder, new PrintStream(this.printed, true, StandardCharsets.UTF_8));
	}

	public List<String> run(String... lines) throws Exception {
		this.server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return Arrays.asList(this.printed.toString(StandardCharsets.UTF_8).split("\n"));
	}
}
