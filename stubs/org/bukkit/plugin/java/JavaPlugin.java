/*
 * Holds a plug-in's description, enabled flag and config, read lazily from config.yml;
 * setEnabled(false) calls no onDisable, unlike Bukkit's JavaPlugin.
 */
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's JavaPlugin: its description, enabled state and config.yml in its data folder.
 */
public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private File configFile;
	private FileConfiguration config;
	private boolean enabled;

	/**
	 * Called by the server once it has created the plugin from plugin.yml.
	 */
	public void init(PluginDescriptionFile description, File dataFolder) {
		this.description = description;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			this.onEnable();
		}
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public String getName() {
		return this.description.getName();
	}

	public PluginDescriptionFile getDescription() {
		return this.description;
	}

	public FileConfiguration getConfig() {
		if (this.config == null) {
			this.reloadConfig();
		}
		return this.config;
	}

	public void reloadConfig() {
		this.config = new FileConfiguration();
		this.config.load(this.configFile);
	}

	public void saveConfig() {
		this.getConfig().save(this.configFile);
	}
}
