/*
 * Bukkit plugin that keeps one spawn point in its config as a pipe-separated string and teleports
 * players to it on command. onEnable fills in config defaults, registers the class as its own move
 * listener and adds a metrics chart. onCommand writes the spawn string for setspawn and parses it
 * back for spawn, so both sides must agree on field order. With a nonzero settings.delay the
 * teleport is scheduled instead, and the queue map shared by the scheduled task and onMove cancels
 * it if the player changes position first.
 */
package at.valrirex.gs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

import at.valrirex.gs.api.LocationFormat;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Fetched when the plugin object is constructed and used for the startup messages.
	 */
	public ConsoleCommandSender cs = Bukkit.getConsoleSender();
	/**
	 * Set in onEnable, so it stays null until the plugin has been enabled.
	 */
	public static Main main;

    /**
     * The players that are in the teleport queue for spawn teleport, each with their pending task.
     */
    private Map<Player, Runnable> playersInTeleportQueue = new HashMap<Player, Runnable>();

	/**
	 * Config defaults are loaded before the listener is registered, so any command or move
	 * handling already sees every msg and settings key.
	 */
	public void onEnable() {
	    main = this;
		this.loadConfig();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		this.cs.sendMessage("§c[GoldenSpawn] §ePlugin enabled. Use /goldenspawnrl to reload.\u00c2\u20ac");
		
		// Metrics       
        Metrics met = new Metrics(this);
        met.addCustomChart(new Metrics.SimplePie("custom_messages", new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Reports "Yes" only when the spawn message differs from its default text, so the
                // chart counts servers with an edited message.
                if (!Main.this.getConfig().getString("msg.spawn").equals("§c[GoldenSpawn] §eYou got teleported to spawn.")) {
                    return "Yes";
                }
                
                return "No";
            }
        }));
       this.cs.sendMessage("§aMetrics for goldenspawn enabled if you didn't disabled it in the bStats configuration.");

	}

	public void loadConfig() {
		this.getConfig().options().header("GoldenSpawn is a plugin by SampleAuthor\nConfig-Created-Version: 1.4.5\nmsg.xyz is a string value, where you can edit the messages.\nsettings.delay: Do-not-move-Delay (0 for no delay)");
		// Makes the defaults added below part of the saved file, so a fresh install writes every
		// key to disk.
		this.getConfig().options().copyDefaults(true);
        this.getConfig().addDefault("settings.delay", 0);
		this.getConfig().addDefault("msg.setspawn", "§c[GoldenSpawn] §eThe spawn was set.");
		this.getConfig().addDefault("msg.spawn", "§c[GoldenSpawn] §eYou got teleported to spawn.");
        this.getConfig().addDefault("msg.reload", "§c[GoldenSpawn] §eMessages and settings sucessfully reloaded.");
        this.getConfig().addDefault("msg.notplayer", "§c[GoldenSpawn] §cYou need to be an player to execute this command.");
        this.getConfig().addDefault("msg.missingpermission", "§c[GoldenSpawn] §cYou are not allowed to execute this command.");
    	this.getConfig().addDefault("msg.deprecatedlocationformat", "§c[GoldenSpawn] §cThe used location format is deprecated. Please re-set the spawn to get the ability for new features, bugfixes or related.");
    	this.getConfig().addDefault("msg.spawnnotfound", "§c[GoldenSpawn] §cOh oh! It seems like the operators forgot to set the spawn or its invalid! That sucks!");
    	this.getConfig().addDefault("msg.invalidlocationparameters", "§c[GoldenSpawn] §cInvalid location format parameters. Spawn point seems to be corrupted.");
        this.getConfig().addDefault("msg.invalidlocationformat", "§c[GoldenSpawn] §cCould not recognize location format. Spawn point seems to be corrupted."); 
        this.getConfig().addDefault("msg.moved", "§c[GoldenSpawn] §cCouldn't teleport you because you moved.");
        this.getConfig().addDefault("msg.teleportwait", "§c[GoldenSpawn] §cYou will be teleported in §e%d §cseconds. Do not move!");
        this.getConfig().addDefault("msg.alreadyteleporting", "§c[GoldenSpawn] §cYou are already getting teleported!");
        this.saveConfig();
	}

	/**
	 * The command name decides the branch, and each branch rejects non-player senders first.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("setspawn")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage(this.getConfig().getString("msg.notplayer"));
			} else {
				Player p = (Player) sender;
				if (!p.hasPermission("goldenspawn.admin")) {
					sender.sendMessage(this.getConfig().getString("msg.missingpermission"));
				} else {
                    Location loc = p.getLocation();
                    double x = loc.getX();
                    double y = loc.getY();
                    double z = loc.getZ();

                    float yaw = loc.getYaw();
                    float pitch = loc.getPitch();

                    String world = loc.getWorld().getName();

                    // Seven fields, matching LocationFormat.LOCV1.requiredArgs, for example
                    // "LOCV1|10.5|64.0|-3.2|90.0|0.0|world", which the spawn branch splits back on
                    // the pipe.
                    String formatted = "LOCV1|" + x + "|" + y + "|" + z + "|" + yaw + "|" + pitch + "|" + world;
                    if (!formatted.startsWith("LOCV1")) {
                        System.out.println("Error whilst setting spawn, invalid LOCATIONVERSION (not LOCV1)");
                    }

                    this.getConfig().set("spawn", formatted);
                    p.sendMessage(this.getConfig().getString("msg.setspawn"));
                    this.saveConfig();
					return true;
				}
			}
		} else if (cmd.getName().equalsIgnoreCase("spawn")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage(this.getConfig().getString("msg.notplayer"));
			} else {
				Player p = (Player) sender;
                // Covers a server where setspawn has never been run, because no default is added
                // for the spawn key.
                if (this.getConfig().getString("spawn") == null) {
                    sender.sendMessage(this.getConfig().getString("msg.spawnnotfound"));
                } else {
                    String spawn = this.getConfig().getString("spawn");	
                    String[] locArgs = spawn.split("\\|");	
                    
                    // Splitting a string made only of pipes, such as "|", gives an empty array, so
                    // this guards the locArgs[0] read below.
                    if (locArgs.length <= 0) {
                        sender.sendMessage(this.getConfig().getString("msg.spawnnotfound"));
                        return false;
                    }
                    
                    String version = locArgs[0];
                    
                    // A non-LOCV1 version gets this warning and then also falls through to the
                    // invalid format reply at the else below.
                    if (!version.equalsIgnoreCase("LOCV1")) {
                        sender.sendMessage(this.getConfig().getString("msg.deprecatedlocationformat"));
                    }
                    
                    if (version.equalsIgnoreCase("LOCV1")) {
                        if (locArgs.length != LocationFormat.LOCV1.requiredArgs) {
                            sender.sendMessage(this.getConfig().getString("msg.invalidlocationparameters"));
                            return false;
                        }
                        // Stops a second delayed teleport from replacing the first task in the map
                        // while it is still waiting.
                        if (this.playersInTeleportQueue.containsKey(p)) {
                            sender.sendMessage(this.getConfig().getString("msg.alreadyteleporting"));
                            return false;
						} else {

							// A delay of 0 teleports at once and never touches the queue map.
							if (this.getConfig().getInt("settings.delay") == 0) {
								// Indexes 1 to 6 follow the setspawn layout; a non-numeric
								// coordinate makes parseDouble or parseFloat throw
								// NumberFormatException, which is not caught here.
								Location loc = new Location(Bukkit.getWorld(locArgs[6]), this.parseDouble(locArgs[1]), this.parseDouble(locArgs[2]), this.parseDouble(locArgs[3]), this.parseFloat(locArgs[4]), this.parseFloat(locArgs[5]));
								p.teleport(loc);

								sender.sendMessage(this.getConfig().getString("msg.spawn"));
							} else {
								// The delay replaces the %d placeholder literally, so a delay of 5
								// gives "You will be teleported in 5 seconds".
								sender.sendMessage(this.getConfig().getString("msg.teleportwait").replace("%d", String.valueOf(this.getConfig().getInt("settings.delay"))));

								// Queued with this task after the wait message. The player stays
								// queued until the task runs or they change position.
								Runnable task = new Runnable() {

									@Override
									public void run() {
										// The player is queued with another task or none only when
										// onMove removed them during this task's wait, so they moved.
										if (Main.this.playersInTeleportQueue.get(p) != this) {
											p.sendMessage(Main.this.getConfig().getString("msg.moved"));
											return;
										}
										Location loc = new Location(Bukkit.getWorld(locArgs[6]), Main.this.parseDouble(locArgs[1]), Main.this.parseDouble(locArgs[2]), Main.this.parseDouble(locArgs[3]), Main.this.parseFloat(locArgs[4]), Main.this.parseFloat(locArgs[5]));
										p.teleport(loc);

										sender.sendMessage(Main.this.getConfig().getString("msg.spawn"));
										// Removed only after a successful teleport. In the moved
										// branch this task has already left the queue.
										Main.this.playersInTeleportQueue.remove(p);
									}
								};
								// The task must be in the map before it is scheduled, since run
								// compares the map entry with itself to find out whether the
								// player moved.
								this.playersInTeleportQueue.put(p, task);

								// The delay is in seconds and the scheduler counts ticks, at 20
								// per second, so a delay of 3 runs the task after 60 ticks.
								Bukkit.getServer().getScheduler().runTaskLater(this, task, this.getConfig().getInt("settings.delay") * 20L);
							}
                        }
                        
                        return true;
                    } else {
                        sender.sendMessage(this.getConfig().getString("msg.invalidlocationformat")); 
                        return false;
                    }
                }
			}
		} else if (cmd.getName().equalsIgnoreCase("goldenspawnrl")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(this.getConfig().getString("msg.notplayer"));
            } else {
                Player p = (Player) sender;
                if (!p.hasPermission("goldenspawn.admin")) {
                    sender.sendMessage(this.getConfig().getString("msg.missingpermission"));
                } else {
                    // Re-reads the file from disk, so message edits take effect without a restart.
                    this.reloadConfig();
                    sender.sendMessage(this.getConfig().getString("msg.reload"));
                    return true;
                }
            }
        }

		// Returning false makes Bukkit print the command's usage text, so every path that ends
		// here shows it.
		return false;
	}
	
	/**
	 * Thin wrapper used for the coordinates; Double.parseDouble throws NumberFormatException on
	 * text it cannot read.
	 */
	public double parseDouble(String string) {
		return Double.parseDouble(string);
	}
	
	/**
	 * Used for yaw and pitch, which setspawn writes from float values.
	 */
	public float parseFloat(String string) {
	    return Float.parseFloat(string);
	}

	@EventHandler
	public void onMove(PlayerMoveEvent e) {
        // Only a change in X, Y or Z counts, so turning the head alone keeps a queued teleport
        // alive; removing a player who is not queued does nothing.
        if (e.getFrom().getX() != e.getTo().getX() || e.getFrom().getY() != e.getTo().getY() || e.getFrom().getZ() != e.getTo().getZ()) {
            this.playersInTeleportQueue.remove(e.getPlayer());
        }
    }
}
