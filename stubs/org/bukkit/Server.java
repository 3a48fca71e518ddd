/*
 * Unlike Bukkit, where Server is an interface, this is a class that also acts as the plug-in
 * manager and scheduler and runs everything on one thread.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the server that hosts the plug-in, not a game server: it loads the plug-in named by
 * plugin.yml, enables it, and runs console lines, move events and delayed tasks on one thread, a
 * tick each 50 ms. Console lines: "op <player>", "<player> /<command> [args]",
 * "<player> move <x> <y> <z> [<yaw> <pitch>]", "<command> [args]" and "stop". Players join in
 * world "world" at 0 64 0 when first named.
 */
public class Server implements PluginManager, BukkitScheduler {

	final ConsoleCommandSender console;
	final World world = new World("world");
	private final PrintStream out;
	private final JavaPlugin plugin;
	private final Map<String, Map<String, Object>> commands;
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<Map.Entry<Long, Runnable>>();
	private long tick;

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		new Server(new File("."), out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/**
	 * Creates and enables the plug-in, with its data folder at plugins/<name> under the folder.
	 */
	@SuppressWarnings("unchecked")
	public Server(File folder, PrintStream out) throws Exception {
		this.out = out;
		this.console = out::println;
		Bukkit.server = this;
		Map<String, Object> yml = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		this.commands = (Map<String, Map<String, Object>>) yml.get("commands");
		PluginDescriptionFile description = new PluginDescriptionFile(yml);
		this.plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		this.plugin.init(description, new File(folder, "plugins/" + description.getName()));
		this.plugin.setEnabled(true);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	/**
	 * The plug-in argument is ignored here, while Bukkit refuses a disabled plug-in with
	 * IllegalPluginAccessException.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		this.listeners.add(listener);
	}

	/**
	 * Also ignores the plug-in, where Bukkit refuses tasks from a disabled one, and returns no
	 * task handle.
	 */
	public void runTaskLater(Plugin plugin, Runnable task, long delay) {
		this.tasks.add(Map.entry(this.tick + delay, task));
	}

	/**
	 * Runs console lines until "stop" or the end of input, then the tasks still pending, then
	 * disables the plug-in.
	 */
	public void run(BufferedReader in) throws InterruptedException {
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace(this.out);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		boolean stopping = false;
		while (!stopping || !this.tasks.isEmpty()) {
			Thread.sleep(50);
			this.tick++;
			for (Map.Entry<Long, Runnable> task : new ArrayList<Map.Entry<Long, Runnable>>(this.tasks)) {
				if (task.getKey() <= this.tick) {
					this.tasks.remove(task);
					try {
						task.getValue().run();
					} catch (RuntimeException e) {
						e.printStackTrace(this.out);
					}
				}
			}
			for (String line; !stopping && (line = lines.poll()) != null;) {
				String[] words = line.trim().split(" +");
				stopping = words[0].equals("stop");
				try {
					this.handle(words);
				} catch (Exception e) {
					e.printStackTrace(this.out);
				}
			}
		}
		this.plugin.setEnabled(false);
	}

	private void handle(String[] words) throws Exception {
		if (words[0].isEmpty() || words[0].equals("stop")) {
			return;
		} else if (words[0].equals("op") && words.length == 2) {
			this.player(words[1]).op = true;
			this.console.sendMessage("Made " + words[1] + " a server operator");
		} else if (words.length > 1 && words[1].startsWith("/")) {
			this.dispatch(this.player(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else if (words.length > 4 && words[1].equals("move")) {
			Player p = this.player(words[0]);
			Location from = p.getLocation();
			boolean turned = words.length > 6;
			Location to = new Location(this.world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
					turned ? Float.parseFloat(words[5]) : from.getYaw(), turned ? Float.parseFloat(words[6]) : from.getPitch());
			PlayerMoveEvent event = new PlayerMoveEvent(p, from, to);
			for (Listener listener : this.listeners) {
				for (Method method : listener.getClass().getMethods()) {
					if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
						method.invoke(listener, event);
					}
				}
			}
			p.location = to;
		} else {
			this.dispatch(this.console, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private Player player(String name) {
		return this.players.computeIfAbsent(name, n -> new Player(n, new Location(this.world, 0, 64, 0, 0, 0)));
	}

	/**
	 * Hands a command of plugin.yml to the plug-in; where it returns false the sender gets the
	 * command's usage.
	 */
	private void dispatch(CommandSender sender, String label, String[] args) {
		// Looks up plugin.yml names only, skipping the aliases and permission checks that Bukkit
		// applies before calling onCommand.
		Map<String, Object> command = this.commands.get(label.toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		} else if (!this.plugin.onCommand(sender, new Command(label.toLowerCase()), label, args) && command.get("usage") != null) {
			for (String line : command.get("usage").toString().replace("<command>", label).split("\n")) {
				sender.sendMessage(line);
			}
		}
	}
}
