package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML config: dotted paths as nested maps, defaults that answer for
 * missing keys, and a header written as # lines.
 */
public class FileConfiguration {

	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final Options options = new Options();

	public class Options {

		private String header;
		private boolean copyDefaults;

		public Options header(String header) {
			this.header = header;
			return this;
		}

		public Options copyDefaults(boolean copyDefaults) {
			this.copyDefaults = copyDefaults;
			return this;
		}
	}

	public Options options() {
		return this.options;
	}

	public void addDefault(String path, Object value) {
		this.defaults.put(path, value);
	}

	public void set(String path, Object value) {
		Map<String, Object> section = this.values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			section = this.section(section, keys[i]);
		}
		// A null value is stored as a null entry here, whereas Bukkit's set removes the key.
		section.put(keys[keys.length - 1], value);
	}

	public String getString(String path) {
		Object value = this.get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = this.get(path);
		// A value that is not a number gives 0 here, while Bukkit falls back to a numeric default.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	private Object get(String path) {
		Object value = this.find(path);
		return value != null ? value : this.defaults.get(path);
	}

	private Object find(String path) {
		Object value = this.values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> section(Map<String, Object> parent, String key) {
		if (!(parent.get(key) instanceof Map)) {
			parent.put(key, new LinkedHashMap<String, Object>());
		}
		return (Map<String, Object>) parent.get(key);
	}

	/**
	 * Reads the file, when there is one: its leading # lines become the header.
	 */
	public void load(File file) {
		// A missing file leaves the config as it is here, while Bukkit's load throws
		// FileNotFoundException.
		if (!file.exists()) {
			return;
		}
		try {
			String text = Files.readString(file.toPath());
			StringBuilder header = new StringBuilder();
			for (String line : text.split("\n")) {
				if (!line.startsWith("#")) {
					break;
				}
				header.append(header.length() > 0 ? "\n" : "").append(line.replaceFirst("^# ?", ""));
			}
			this.options.header = header.length() > 0 ? header.toString() : null;
			Map<String, Object> loaded = new Yaml().load(text);
			this.values = loaded != null ? loaded : new LinkedHashMap<String, Object>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes the header and the values, with copyDefaults also each default that has no value.
	 */
	public void save(File file) {
		if (this.options.copyDefaults) {
			for (Map.Entry<String, Object> entry : this.defaults.entrySet()) {
				if (this.find(entry.getKey()) == null) {
					this.set(entry.getKey(), entry.getValue());
				}
			}
		}
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dumper.setSplitLines(false);
		String header = this.options.header == null ? "" : "# " + this.options.header.replace("\n", "\n# ") + "\n";
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), header + new Yaml(dumper).dump(this.values), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
