/*
 * Fetches the latest version string for a numeric resource id off the main thread and hands it to
 * a callback supplied by the caller. The base address comes from the system property
 * idsystem.updateUrl, with a built-in fallback, and the id is appended to it. Only the first
 * whitespace-separated token is passed on. An empty response calls nothing, and an IO failure logs
 * a message in the configured language instead.
 */
package de.calnotix.IDSystem.main;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

public class UpdateChecker{
	
    private Main plugin;
    private int resourceId;
 
    public UpdateChecker(Main plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }
 
    public void getLatestVersion(final Consumer<String> consumer) {
    	// Read on the calling thread before scheduling, so the config is not accessed from the
    	// asynchronous task for the prefix.
    	String Prefix = plugin.getConfig().getString("Prefix").replace("&", "§");
    	
        // The callback runs on a scheduler worker thread, not the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (InputStream inputStream = new URL(System.getProperty("idsystem.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId).openStream();
                 Scanner scanner = new Scanner(inputStream)) {
                // With an empty body the consumer is never called, so callers send no message in
                // that case.
                if (scanner.hasNext()) {
                    consumer.accept(scanner.next());
                }
            } catch (IOException exception) {
            	 if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
            		plugin.getLogger().info(Prefix + "Update checker is broken, can't find an update!" + exception.getMessage());
                }
                else if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                	plugin.getLogger().info(Prefix + "Es gab einen Fehler beim suchen nach Updates!");
                }
            }
        });
    }
}
