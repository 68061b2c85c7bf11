package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's FileConfiguration: values and defaults under dotted paths ("a.b" is key b
 * in section a), saved as YAML.
 */
public class FileConfiguration {

	protected Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();

	public static class Options {

		private boolean copyDefaults;

		/** With true, save also writes the defaults of keys that have no value. */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	public void set(String path, Object value) {
		put(values, path, value);
	}

	public boolean contains(String path) {
		return find(values, path) != null || find(defaults, path) != null;
	}

	/** Any value as text, or its default when it has none. */
	public String getString(String path) {
		Object value = find(values, path);
		value = value != null ? value : find(defaults, path);
		return value != null ? value.toString() : null;
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults) {
			copy(defaults, values);
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(dumper).dump(values), StandardCharsets.UTF_8);
	}

	private static Object find(Map<String, Object> section, String path) {
		Object value = section;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> section, String path, Object value) {
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
		}
		section.put(keys[keys.length - 1], value);
	}

	/** Adds each default that has no value, section by section. */
	@SuppressWarnings("unchecked")
	private static void copy(Map<String, Object> from, Map<String, Object> to) {
		from.forEach((key, value) -> {
			if (value instanceof Map) {
				copy((Map<String, Object>) value, (Map<String, Object>) to.computeIfAbsent(key, k -> new LinkedHashMap<>()));
			} else {
				to.putIfAbsent(key, value);
			}
		});
	}
}
