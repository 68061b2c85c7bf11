package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for Bukkit's YamlConfiguration.
 */
public class YamlConfiguration extends FileConfiguration {

	/** A missing or unreadable file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				Map<String, Object> values = new Yaml().load(reader);
				if (values != null) {
					config.values = values;
				}
			} catch (IOException | YAMLException e) {
				// Prints to standard error where Bukkit's version logs through its logger.
				System.err.println("Cannot load " + file + ": " + e);
			}
		}
		return config;
	}
}
