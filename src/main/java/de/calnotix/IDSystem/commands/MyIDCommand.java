/*
 * Handles /myid for players who hold idsystem.myid. It reads the ID from that player's file in
 * plugins/IDSystem/Players/<name>.yml and replies in the configured language; senders that are not
 * players get a refusal instead.
 */
package de.calnotix.IDSystem.commands;

import de.calnotix.IDSystem.main.Main;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MyIDCommand implements CommandExecutor {

    private Main plugin;

    /**
     * Attaches itself to the "myid" command when constructed, so that command must be declared for
     * the plugin.
     */
    public MyIDCommand(Main plugin) {
        this.plugin = plugin;

        plugin.getCommand("myid").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        String Prefix = plugin.getConfig().getString("Prefix").replace("&", "§");
        String NoPerms = plugin.getConfig().getString("NoPerms").replace("&", "§");

        if(sender instanceof Player) {
            Player p = (Player) sender;

            // The file is loaded before the permission check; a missing file gives an empty
            // configuration and a null ID, so the exists() test below decides between the ID reply
            // and the no-ID reply.
            File playerFile = new File("plugins/IDSystem/Players/" + p.getName() + ".yml");
            YamlConfiguration playerConfig = YamlConfiguration.loadConfiguration(playerFile);

            String ID = playerConfig.getString("ID");

            if(p.hasPermission("idsystem.myid")) {
                // A language value other than eng or deu, in any case, leaves the player without
                // any reply.
                if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                    if(playerFile.exists()) {
                        p.sendMessage(Prefix + "§aYour ID is: " + ID);
                    } else {
                        p.sendMessage(Prefix + "§cYou don't have an ID!");
                    }
                } else if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                    if (playerFile.exists()) {
                        p.sendMessage(Prefix + "§aDeine ID ist: " + ID);
                    } else {
                        p.sendMessage(Prefix + "§cDu hast keine ID!");
                    }
                }



            } else {
                p.sendMessage(Prefix + NoPerms);
            }


        } else {
            // The console gets the same language-dependent refusal as in /idsystem.
            if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                sender.sendMessage(Prefix + "§cYou must be a player!");
            } else if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                sender.sendMessage(Prefix + "§cDu musst ein Spieler sein!");
            }
        }

        // Returning true, as the reply is sent, keeps Bukkit from also showing the usage text.
        return true;
    }
}
