/*
 * Plugin entry point: on enable it stores itself in two static fields, writes default config keys
 * and two info files, and starts an asynchronous version check that reports to the console. It
 * then creates the listener and two command objects. Console messages are chosen by the Language
 * (eng,deu) key, and any value other than eng or deu prints none of them. It also provides the
 * random-number helper used for player IDs.
 */
package de.calnotix.IDSystem.main;

import de.calnotix.IDSystem.commands.IDSystemCommand;
import de.calnotix.IDSystem.commands.MyIDCommand;
import de.calnotix.IDSystem.listener.MainListener;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{

	/**
	 * Both this field and instance are set at the start of onEnable, so they are null until the
	 * plugin is enabled.
	 */
	public static Main plugin;
	static Main instance;

	@Override
	public void onDisable() {

		// The language comparison assumes config.yml still holds that key; onEnable's loadConfig
		// ensures it.
		if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
			Bukkit.getConsoleSender().sendMessage("[IDSystem] Plugin was disabled, see you soon :)");
		}
		else if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
			Bukkit.getConsoleSender().sendMessage("[IDSystem] Plugin wurde deaktiviert, bis bald :)");
		}

	}

	@Override
	public void onEnable() {

		plugin = this;
		instance = this;

		// Must come first, because the update checker and every message below read Prefix and the
		// language key from the config.
		loadConfig();
		loadInfoDeu();
		loadInfoEng();

		// The callback runs on an asynchronous thread after the network request, so its message
		// can appear after "Plugin has been loaded!".
		new UpdateChecker(this, 83304).getLatestVersion(version -> {
            if (this.getDescription().getVersion().equalsIgnoreCase(version)) {
            	if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
					Bukkit.getConsoleSender().sendMessage(getConfig().getString("Prefix").replace("&", "§") + "§aPlugin is up to date.");
				}
				else if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
					Bukkit.getConsoleSender().sendMessage(getConfig().getString("Prefix").replace("&", "§") + "§aDas Plugin ist auf dem neuesten Stand");
				}
            } 
            else {
            	if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
					Bukkit.getConsoleSender().sendMessage(getConfig().getString("Prefix").replace("&", "§") + "§cPlugin has an update.");
				}
				else if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
					Bukkit.getConsoleSender().sendMessage(getConfig().getString("Prefix").replace("&", "§") + "§cDas Plugin hat ein Update.");
				}
            }
        });

		if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
			Bukkit.getConsoleSender().sendMessage("[IDSystem] Plugin loading, please wait...");
		}
		else if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
			Bukkit.getConsoleSender().sendMessage("[IDSystem] Plugin wird geladen, bitte warte...");
		}

		// Creating the listener here registers its event handlers; nothing is handled before this
		// call.
		init();
		
		if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
			Bukkit.getConsoleSender().sendMessage("[IDSystem] Plugin has been loaded!");
		}
		else if(getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
			Bukkit.getConsoleSender().sendMessage("[IDSystem] Plugin wurde geladen!");
		}

	}

	public void loadConfig() {

		// Stored with & colour codes, which each reader translates to § when using it.
		getConfig().addDefault("Prefix", "&7(&3ID-System&7) ");
		getConfig().addDefault("NoPerms", "&cYou have no rights to use this command");
		// IDChat and UpdateChecker are stored as strings, and readers compare them to "true" with
		// equalsIgnoreCase rather than reading a boolean.
		getConfig().addDefault("IDChat", "false");
		getConfig().addDefault("UpdateChecker", "true");
		getConfig().addDefault("Language (eng,deu)", "eng");
		

		// copyDefaults adds only missing keys, so values an admin already edited survive, and
		// saveConfig writes the merged result to config.yml.
		getConfig().options().copyDefaults(true);
		saveConfig();

	}
	
	public void loadInfoDeu() {

		// The path is relative to the server's working directory, like the other files this plugin
		// writes.
		File InfoDeu = new File("plugins/IDSystem/Info_Deu.yml");
		YamlConfiguration yInfo = YamlConfiguration.loadConfiguration(InfoDeu);

		yInfo.addDefault("#", "Hier kannst du nachlesen, wie man das Plugin richtig benutzt!");
		yInfo.addDefault("Info1", "Damit das Plugin funktioniert brauchst du das Plugin 'EssentialsX' und das Plugin 'Vault'.");
		yInfo.addDefault("Info2", "Wenn ein neuer Spieler jetzt den Server betritt bekommt er eine Zufaellige Zahl zugewiesen.");
		yInfo.addDefault("Info3", "Jetzt kannst du mit /idsystem getid <Spielername> seine ID herausfinden.");
		yInfo.addDefault("Info4", "Mit /idsystem check <ID> kannst du alle gespeicherten Infos ueber diesen Spieler abrufen.");
		yInfo.addDefault("Info5", "");
		yInfo.addDefault("Info6", "Die Spieler koennen auch selber ihre Informationen aufrufen,");
		yInfo.addDefault("Info7", "dafuer musst du nur ein Schild erstellen und in die erste Zeile 'id' schreiben.");
		yInfo.addDefault("Info8", "");
		yInfo.addDefault("Info9", "Alle Permissions findest du unter https://www.spigotmc.org/resources/idsystem.83304/ ");

		// Only keys absent from the file are filled in, so edited lines are kept and missing ones
		// come back on each enable.
		yInfo.options().copyDefaults(true);

		try {
			yInfo.save(InfoDeu);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirrors loadInfoDeu with English text and writes to its own file.
	 */
	public void loadInfoEng() {

		File InfoEng = new File("plugins/IDSystem/Info_Eng.yml");
		YamlConfiguration yInfo = YamlConfiguration.loadConfiguration(InfoEng);

		yInfo.addDefault("#", "Here you can read how to use the plugin correctly!");
		yInfo.addDefault("Info1", "For the plugin to work you need the plugin 'EssentialsX' and the plugin 'Vault'.");
		yInfo.addDefault("Info2", "When a new player enters the server now he gets a random number assigned.");
		yInfo.addDefault("Info3", "Now you can find out its ID with /idsystem getid <playername>.");
		yInfo.addDefault("Info4", "With /idsystem check <ID> you can retrieve all stored information about this player.");
		yInfo.addDefault("Info5", "");
		yInfo.addDefault("Info6", "The players can also access their information themselves,");
		yInfo.addDefault("Info7", "you only have to create a sign and write 'id' in the first line.");
		yInfo.addDefault("Info8", "");
		yInfo.addDefault("Info9", "You can find all permissions at https://www.spigotmc.org/resources/idsystem.83304/ ");

		yInfo.options().copyDefaults(true);

		try {
			yInfo.save(InfoEng);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void init() {

		new MainListener(this);
		new IDSystemCommand(this);
		new MyIDCommand(this);

	}

	public static Main getPlugin() {
		return plugin;
	}

	public static Main getInstance() {
		return instance;
	}

	/**
	 * Returns a value from 0 to max minus 1; for example, 99999 gives 0 to 99998. A new Random is
	 * created on every call, and a max of zero or less makes nextInt throw.
	 */
	public static Integer getRandomInt(Integer max) {
		return new Random().nextInt(max);
	}
}
