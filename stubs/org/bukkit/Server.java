/*
 * A class, where Bukkit's Server is an interface; it loads only the plugin.yml main class and
 * turns console lines into events and commands.
 */
package org.bukkit;

import com.earth2me.essentials.Essentials;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import updateservice.UpdateService;

/**
 * Stand-in for the Bukkit server, the host program: it reads plugin.yml, enables the plug-in
 * beside the Essentials stand-in and plays console lines as players' actions (see the README).
 */
public class Server {

	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Essentials essentials = new Essentials();
	private JavaPlugin plugin;
	private Sign sign;

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return out::println;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public void enable() throws ReflectiveOperationException {
		pluginManager.addPlugin("Essentials", essentials);
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		pluginManager.addPlugin(description.getName(), plugin);
		// No onLoad call precedes onEnable here, unlike Bukkit's plug-in loading.
		plugin.onEnable();
	}

	public void disable() {
		// Calls onDisable only; Bukkit's disabling also cancels the plug-in's tasks and
		// unregisters its listeners.
		plugin.onDisable();
	}

	/** Runs one console line, as listed in the README. */
	public void run(String line) {
		String[] words = line.trim().split(" +");
		String text = words.length > 2 ? line.trim().split(" +", 3)[2] : "";
		Player player = words.length > 1 ? players.get(words[1]) : null;
		switch (words[0]) {
		case "join":
			player = new Player(words[1], words.length > 2 ? words[2] : "127.0.0.1", words.length > 3 ? words[3] : "");
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
			break;
		case "quit":
			// Only drops the player; listeners get no quit event, unlike Bukkit, which fires
			// PlayerQuitEvent.
			players.remove(words[1]);
			break;
		case "cmd":
			PluginCommand command = plugin.getCommand(words[2]);
			if (command == null) {
				out.println("Unknown command: " + words[2]);
			} else {
				command.execute(words[1].equals("console") ? getConsoleSender() : player, words[2], Arrays.copyOfRange(words, 3, words.length));
			}
			break;
		case "chat":
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<>(players.values()));
			pluginManager.callEvent(chat);
			for (Player recipient : chat.getRecipients()) {
				recipient.sendMessage(String.format(chat.getFormat(), player.getName(), chat.getMessage()));
			}
			break;
		case "sign":
			String[] lines = {text, "", "", ""};
			pluginManager.callEvent(new SignChangeEvent(player, lines));
			sign = new Sign(lines);
			break;
		case "click":
			pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, new Block(sign)));
			break;
		case "money":
			essentials.getUser(words[1]).setMoney(new BigDecimal(words[2]));
			break;
		case "god":
			essentials.getUser(words[1]).setGodModeEnabled(words[2].equals("on"));
			break;
		case "":
			break;
		default:
			out.println("Unknown line: " + line);
		}
	}

	/** args[0]: the version that the update service stand-in serves. */
	public static void main(String[] args) throws Exception {
		UpdateService updates = new UpdateService(args[0]);
		System.setProperty("idsystem.updateUrl", updates.getUrl());
		Server server = new Server(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
			try {
				server.run(line);
			} catch (RuntimeException e) {
				server.out.println("Could not run '" + line + "': " + e);
			}
		}
		server.disable();
		server.scheduler.awaitTasks();
		updates.stop();
	}
}
