/*
 * Handles the /idsystem command for players who hold idsystem.admin. No arguments, or an unmatched
 * subcommand, prints the usage list. "myid" shows the sender's own ID, and "getid <name>" shows
 * another player's ID. "check <id>" looks the ID up in the shared MainListener.yIDS map to get a
 * player name, prints that player's stored record, and writes the live Essentials balance and god
 * mode back into the record. Each player's data lives in plugins/IDSystem/Players/<name>.yml,
 * which is loaded fresh on every call, and replies follow the config value "Language (eng,deu)".
 */
package de.calnotix.IDSystem.commands;

import com.earth2me.essentials.Essentials;

import de.calnotix.IDSystem.listener.MainListener;
import de.calnotix.IDSystem.main.Main;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Acts as the executor for /idsystem and routes on the argument count first and on the first
 * argument second.
 */
public class IDSystemCommand implements CommandExecutor {

    private Main plugin;

    /**
     * Registers itself as the executor when constructed, so the plugin's command table must
     * already contain "idsystem" or getCommand gives nothing to attach to.
     */
    public IDSystemCommand(Main plugin) {
        this.plugin = plugin;

        plugin.getCommand("idsystem").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Both texts are read from the config on every call and turn & colour codes into the §
        // form the client renders, so "&a" becomes "§a".
        String Prefix = plugin.getConfig().getString("Prefix").replace("&", "§");
        String NoPerms = plugin.getConfig().getString("NoPerms").replace("&", "§");
        // Fetched by plugin name and cast on every call, even though only the check branch uses
        // it.
        Essentials ess = (Essentials)Bukkit.getPluginManager().getPlugin("Essentials");

        if(sender instanceof Player) {
            Player p = (Player) sender;

            // Every subcommand, including myid, sits behind the admin permission here; lacking it
            // falls through to the NoPerms reply.
            if(p.hasPermission("idsystem.admin")) {
                if(args.length == 0) {
                    // The language match ignores case, so "ENG" works too; a value that is neither
                    // eng nor deu sends no usage text at all.
                    if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                        p.sendMessage(Prefix + "Usage:");
                        p.sendMessage("§5/idsystem getid <playername>");
                        p.sendMessage("§5/idsystem check <id>");
                        p.sendMessage("§5/idsystem myid");
                    } else if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                        p.sendMessage(Prefix + "Verwendung:");
                        p.sendMessage("§5/idsystem getid <Spielername>");
                        p.sendMessage("§5/idsystem check <id>");
                        p.sendMessage("§5/idsystem myid");
                    }
                } else if(args.length == 1) {
                    if (args[0].equalsIgnoreCase("myid")) {
                        // The path is relative to the server's working directory and keyed by the
                        // player's name.
                        File playerFile = new File("plugins/IDSystem/Players/" + p.getName() + ".yml");
                        YamlConfiguration playerConfig = YamlConfiguration.loadConfiguration(playerFile);

                        // Loading a file that does not exist yields an empty configuration, so ID
                        // is then null; the separate exists() test below picks which message is
                        // sent.
                        String ID = playerConfig.getString("ID");

                        if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                            if (playerFile.exists()) {
                                p.sendMessage(Prefix + "§aYour ID is: " + ID);
                            } else {
                                p.sendMessage(Prefix + "§cYou don't have an ID!");
                            }
                        } else if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                            if (playerFile.exists()) {
                                p.sendMessage(Prefix + "§aDeine ID ist: " + ID);
                            } else {
                                p.sendMessage(Prefix + "§cDu hast keine ID!");
                            }
                        }
                    } else {
                        if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                            p.sendMessage(Prefix + "Usage:");
                            p.sendMessage("§5/idsystem getid <playername>");
                            p.sendMessage("§5/idsystem check <id>");
                            p.sendMessage("§5/idsystem myid");
                        } else if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                            p.sendMessage(Prefix + "Verwendung:");
                            p.sendMessage("§5/idsystem getid <Spielername>");
                            p.sendMessage("§5/idsystem check <id>");
                            p.sendMessage("§5/idsystem myid");
                        }
                    }
                } else if(args.length == 2) {
                    // Any first argument other than getid or check with two arguments ends in the
                    // usage list below.
                    if (args[0].equalsIgnoreCase("getid")) {
                        String target = args[1];
                        // The name is used exactly as typed, so it must match the stored file
                        // name, e.g. "/idsystem getid Alex" reads Players/Alex.yml.
                        File playerFile = new File("plugins/IDSystem/Players/" + target + ".yml");
                        YamlConfiguration playerConfig = YamlConfiguration.loadConfiguration(playerFile);

                        String ID = playerConfig.getString("ID");

                        if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                            if (playerFile.exists()) {
                                p.sendMessage(Prefix + "§aThe ID of " + target + " is: " + ID);
                            } else {
                                p.sendMessage(Prefix + "§cThis player doesn't have an ID!");
                            }
                        } else if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                            if (playerFile.exists()) {
                                p.sendMessage(Prefix + "§aDie ID von " + target + " ist: " + ID);
                            } else {
                                p.sendMessage(Prefix + "§cDieser Spieler hat keine ID!");
                            }
                        }
                    } else if(args[0].equalsIgnoreCase("check")) {
                        // The ID is kept as text and is not parsed as a number, so it is looked up
                        // exactly as typed.
                        String ID = args[1];

                        // yIDS keys IDs under the "IDSystem." section and stores the owning
                        // player's name as the value, e.g. "/idsystem check 1234" reads
                        // IDSystem.1234 to get the name whose file holds the full record.
                        if(MainListener.yIDS.contains("IDSystem." + ID)) {
                            String target = MainListener.yIDS.getString("IDSystem." + ID);
                            File playerFile = new File("plugins/IDSystem/Players/" + target + ".yml");
                            YamlConfiguration playerConfig = YamlConfiguration.loadConfiguration(playerFile);

                            // These lines are printed without a language check, and any key
                            // missing from the file prints as "null".
                            p.sendMessage(Prefix + "Name: " + playerConfig.getString("Name"));
                            p.sendMessage(Prefix + "ID: " + playerConfig.getString("ID"));
                            p.sendMessage(Prefix + "UUID: " + playerConfig.getString("UUID"));
                            p.sendMessage(Prefix + "Last IP: " + playerConfig.getString("LastIP"));
                            p.sendMessage(Prefix + "Last Login: " + playerConfig.getString("LastLogin"));
                            p.sendMessage(Prefix + "First Login: " + playerConfig.getString("FirstLogin"));

                            // Balance and god mode come live from Essentials by player name and
                            // are also copied into the record, so each check refreshes the saved
                            // snapshot.
                            p.sendMessage(Prefix + "Money: " + ess.getUser(target).getMoney());
                            playerConfig.set("Money", ess.getUser(target).getMoney());

                            p.sendMessage(Prefix + "GodMode: " + ess.getUser(target).isGodModeEnabled());
                            playerConfig.set("GodMode", ess.getUser(target).isGodModeEnabled());

                            // The save happens after all lines are sent, so a failed write only
                            // prints a stack trace and the admin still sees the values.
                            try {
                                playerConfig.save(playerFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Only reached when yIDS has no entry for the typed ID.
                            if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                                p.sendMessage(Prefix + "§cThis ID doesn't exist!");
                            } else if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                                p.sendMessage(Prefix + "§cDiese ID existiert nicht!");
                            }
                        }
                    } else {
                        if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                            p.sendMessage(Prefix + "Usage:");
                            p.sendMessage("§5/idsystem getid <playername>");
                            p.sendMessage("§5/idsystem check <id>");
                            p.sendMessage("§5/idsystem myid");
                        } else if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                            p.sendMessage(Prefix + "Verwendung:");
                            p.sendMessage("§5/idsystem getid <Spielername>");
                            p.sendMessage("§5/idsystem check <id>");
                            p.sendMessage("§5/idsystem myid");
                        }
                    }
                } else {
                    if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                        p.sendMessage(Prefix + "Usage:");
                        p.sendMessage("§5/idsystem getid <playername>");
                        p.sendMessage("§5/idsystem check <id>");
                        p.sendMessage("§5/idsystem myid");
                    } else if (plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                        p.sendMessage(Prefix + "Verwendung:");
                        p.sendMessage("§5/idsystem getid <Spielername>");
                        p.sendMessage("§5/idsystem check <id>");
                        p.sendMessage("§5/idsystem myid");
                    }
                }

            } else {
                // The permission-denied text comes entirely from the config and is placed after
                // the prefix.
                p.sendMessage(Prefix + NoPerms);
            }

        } else {
            // Non-player senders such as the console are refused because every branch needs a
            // player to reply to and a name to resolve.
            if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("eng")) {
                sender.sendMessage(Prefix + "§cYou must be a player!");
            } else if(plugin.getConfig().getString("Language (eng,deu)").equalsIgnoreCase("deu")) {
                sender.sendMessage(Prefix + "§cDu musst ein Spieler sein!");
            }
        }


        // Returning true, as each case has replied, keeps Bukkit from also sending the usage text.
        return true;
    }
}
