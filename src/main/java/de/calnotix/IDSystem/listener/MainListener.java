/*
 * Keeps one YAML file per player name under plugins/IDSystem/Players, plus a shared IDS.yml index
 * that maps each name to its ID and each ID back to its name. Two handlers share the join event
 * and each checks on its own whether the player file exists: one creates the file with a fresh
 * random ID and indexes it, the other refreshes login data. Typing "id" on a sign turns it into a
 * fixed four-line marker. Right-clicking such a marker prints the clicker's stored record and
 * writes the live balance and god mode back. Chat can show the sender's ID, and permitted players
 * are told on join whether the plugin version differs from the one fetched by the update checker.
 */
package de.calnotix.IDSystem.listener;

import com.earth2me.essentials.Essentials;

import de.calnotix.IDSystem.main.Main;
import de.calnotix.IDSystem.main.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class MainListener implements Listener{

	/**
	 * Used only to read config keys such as Prefix, Language (eng,deu), IDChat and UpdateChecker.
	 */
	private Main plugin;
	
	/**
	 * Registering here means creating the object is enough to activate every handler below; each
	 * further instance would register a second copy, so every event would be handled twice.
	 */
	public MainListener(Main plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * Static and loaded once when the class loads, so every handler shares this in-memory index;
	 * changes made to the file on disk afterwards are not seen, and each save overwrites the file
	 * with this copy.
	 */
	public static File IDS = new File("plugins/IDSystem/IDS.yml");
	public static YamlConfiguration yIDS = YamlConfiguration.loadConfiguration(IDS);
		
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		// Turns & colour codes into § codes; loadConfig seeds the Prefix key so the lookup finds a
		// value.
		String Prefix = plugin.getConfig().getString("Prefix").replace("&", "§");
		
		// Essentials is looked up by plugin name and cast, and it supplies the live balance and
		// god-mode state.
		Essentials ess = (Essentials) Bukkit.getPluginManager().getPlugin("Essentials");
		
		File playerFile = new File("plugins/IDSystem/Players/" + p.getName() + ".yml");
		// A missing player file loads as an empty configuration, so the messages below then show
		// null for the stored fields.
		YamlConfiguration yPlayer = YamlConfiguration.loadConfiguration(playerFile);
		
		// The action is checked first, so getClickedBlock is only called when a block was actually
		// clicked.
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock().getState() instanceof Sign) {
			Sign s = (Sign) e.getClickedBlock().getState();
			// Matches exactly the four lines onSignChange writes, ignoring case, so only signs
			// created through that handler show the record.
			if(s.getLine(0).equalsIgnoreCase("§4=============") && s.getLine(1).equalsIgnoreCase("§7[§b§lID-System§7]") && s.getLine(2).equalsIgnoreCase("§fInfo") && s.getLine(3).equalsIgnoreCase("§4=============")) {
				
				p.sendMessage(Prefix + "Name: " + yPlayer.getString("Name"));
				p.sendMessage(Prefix + "ID: " + yPlayer.getString("ID"));
				p.sendMessage(Prefix + "UUID: " + yPlayer.getString("UUID"));
				p.sendMessage(Prefix + "Last IP: " + yPlayer.getString("LastIP"));
				p.sendMessage(Prefix + "Last Login: " + yPlayer.getString("LastLogin"));
				p.sendMessage(Prefix + "First Login: " + yPlayer.getString("FirstLogin"));
				// Balance and god mode are read live rather than from the file, and then stored so
				// the file follows the current state.
				p.sendMessage(Prefix + "Money: " + ess.getUser(p).getMoney());
				yPlayer.set("Money", ess.getUser(p).getMoney());
				p.sendMessage(Prefix + "GodMode: " + ess.getUser(p).isGodModeEnabled());
				yPlayer.set("GodMode", ess.getUser(p).isGodModeEnabled());	
				try {
					yPlayer.save(playerFile);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	@EventHandler
	public void onSignChange(SignChangeEvent e) {
		Player p = e.getPlayer();
		String Prefix = plugin.getConfig().getString("Prefix").replace("&", "§");
		
		// Without the permission, or when the first line is anything other than "id" in any case,
		// the sign keeps the text that was typed.
		if(e.getLine(0).equalsIgnoreCase("id") && p.hasPermission("idsystem.sign.create")) {
			e.setLine(0, "§4=============");
			e.setLine(1, "§7[§b§lID-System§7]");
			e.setLine(2, "§fInfo");
			e.setLine(3, "§4=============");
			// With any language value other than eng or deu the sign is still converted, but no
			// confirmation is sent.
			if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
				p.sendMessage(Prefix + "§aSign successfully created");
			}
			else if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
				p.sendMessage(Prefix + "§aSchild erfolgreich erstellt");
			}
		}
	}
	
	@EventHandler
	public void onRandomID(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		Essentials ess = (Essentials) Bukkit.getPluginManager().getPlugin("Essentials");
				
		// Drawn from 0 to 99998, again while IDS.yml holds it (at most 99999 times, so a full index
		// cannot hang the join), before the check below, so it is used only on a first join.
		int ID = Main.getRandomInt(99999);
		for(int tries = 0; tries < 99999 && yIDS.contains("IDSystem." + ID); tries++) {
			ID = Main.getRandomInt(99999);
		}

		// The file is keyed by name, not UUID, so a player who changes name is treated as a first
		// join and gets a new ID.
		File playerFile = new File("plugins/IDSystem/Players/" + p.getName() + ".yml");
		YamlConfiguration yPlayer = YamlConfiguration.loadConfiguration(playerFile);
		
		// A missing file is what marks a first join, and it is the only case in which the drawn ID
		// is stored.
		if(!playerFile.exists()) {
			
			yPlayer.addDefault("Name", p.getName());
			yPlayer.addDefault("ID", ID);
			yPlayer.addDefault("UUID", p.getUniqueId().toString());
			yPlayer.addDefault("LastIP", ess.getUser(p).getLastLoginAddress());
			Date date = new Date();
			// Produces a zero-padded day and month, then a four-digit year, separated by dashes;
			// the first and last login dates start out equal.
			SimpleDateFormat dd_mm_yyyy = new SimpleDateFormat("dd-MM-yyyy");
			yPlayer.addDefault("LastLogin", dd_mm_yyyy.format(date));
			yPlayer.addDefault("FirstLogin", dd_mm_yyyy.format(date));
			yPlayer.addDefault("Money", ess.getUser(p).getMoney());
			yPlayer.addDefault("GodMode", ess.getUser(p).isGodModeEnabled());
			
			// Without copying the defaults, save would leave these added values out of the written
			// file.
			yPlayer.options().copyDefaults(true);
			
			try {
				yPlayer.save(playerFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// Reading the value back gives the ID as text, so both index entries use the same
			// form; for example, ID 4217 gives IDSystem.<name> = "4217" and IDSystem.4217 =
			// <name>.
			String idString = yPlayer.getString("ID");
			
			// addDefault with copyDefaults only fills keys that are absent, so an existing entry
			// for this name or ID keeps its old value.
			yIDS.addDefault("IDSystem." + p.getName(), idString);
			yIDS.addDefault("IDSystem." + idString, p.getName());
			
			yIDS.options().copyDefaults(true);
			
			try {
				// Writes the whole shared index, including any entries added by earlier joins.
				yIDS.save(IDS);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@EventHandler
	public void onUpdateConfig(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		Essentials ess = (Essentials) Bukkit.getPluginManager().getPlugin("Essentials");
		
		File playerFile = new File("plugins/IDSystem/Players/" + p.getName() + ".yml");
		YamlConfiguration yPlayer = YamlConfiguration.loadConfiguration(playerFile);
		
		// Only login-related fields are refreshed, so Name, ID, UUID and FirstLogin keep the
		// values they had on the first join.
		if(playerFile.exists()) {
			
			yPlayer.set("LastIP", ess.getUser(p).getLastLoginAddress());
			Date date = new Date();
			SimpleDateFormat dd_mm_yyyy = new SimpleDateFormat("dd-MM-yyyy");
			yPlayer.set("LastLogin", dd_mm_yyyy.format(date));
			yPlayer.set("Money", ess.getUser(p).getMoney());
			yPlayer.set("GodMode", ess.getUser(p).isGodModeEnabled());
			
			try {
				yPlayer.save(playerFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@EventHandler
	public void onChatID(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
				
		File playerFile = new File("plugins/IDSystem/Players/" + p.getName() + ".yml");
		YamlConfiguration yPlayer = YamlConfiguration.loadConfiguration(playerFile);
		
		String ID = yPlayer.getString("ID");
		
		// The value is compared as text, so only "true" in any case enables ID chat.
		if(plugin.getConfig().getString("IDChat").equalsIgnoreCase("true")) {
			// setFormat applies to the whole message, so holders of idsystem.idchat leave the
			// recipients and get their line with the ID on their own.
			for(Player all : Bukkit.getOnlinePlayers()) {
				
				// the message goes in as a format argument or as plain text, so '%' in chat text is not parsed
				if(all.hasPermission("idsystem.idchat")) {
					// Removing the recipient stops them from also getting the normal formatted
					// line, so each of them sees the message exactly once.
					e.getRecipients().remove(all);
					all.sendMessage("§f" + p.getName() + " §7(" + ID + ") §b>> §8" + e.getMessage());
				}
				else {
					// %2$s is the message argument of the chat format; the sender's account name
					// is built in directly instead of using the display-name argument.
					e.setFormat("§f" + p.getName() + " §b>> §8" + "%2$s");
				}
			}
		}
	}
	
	@EventHandler
	public void onCheckUpdate(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		String Prefix = plugin.getConfig().getString("Prefix").replace("&", "§");
		
		// Runs only when UpdateChecker is "true" and the player holds idsystem.updatecheker,
		// spelled as it stands.
		if(plugin.getConfig().getString("UpdateChecker").equalsIgnoreCase("true") && p.hasPermission("idsystem.updatecheker")) {
			new UpdateChecker(plugin, 83304).getLatestVersion(version -> {
	            // The callback runs later on an asynchronous thread, and any difference from the
	            // local version string counts as an update, including a remote version that is
	            // older.
	            if (plugin.getDescription().getVersion().equalsIgnoreCase(version)) {
	                if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
	                	p.sendMessage(Prefix + "§aNo updates for the plugin were found");
	                }
	                else if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
	                	p.sendMessage(Prefix + "§aEs wurden keine Updates für das Plugin gefunden");
	                }
	            } 
	            else {
	            	
		            	 if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
		                     p.sendMessage(Prefix + "§cAn update was found download it from https://www.spigotmc.org/resources/idsystem-english-german.83304/");
		                 }
		                 else if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
		                	 p.sendMessage(Prefix + "§cEs wurden ein Update gefunden downloade es unter https://www.spigotmc.org/resources/idsystem-english-german.83304/");
		                 }
	            }
	        });
		}
	}
}
