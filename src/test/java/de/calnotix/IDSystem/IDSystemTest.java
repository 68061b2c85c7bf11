/*
 * Tests the IDSystem plug-in end to end: each test enables it on an in-process Server, plays
 * console lines (join, quit, cmd, chat, sign, click, money, god) and compares the console text and
 * the YAML files written under plugins/IDSystem. Before every test, clean() empties the data
 * folder, resets the static MainListener.yIDS index and points the update URL property at the 1.0
 * service. start() writes config.yml, builds and enables a fresh server, waits for the first
 * prefixed line, then runs its lines. run() returns only the text printed during its own lines, so
 * most assertions compare exact output for one step. Two update services, serving 1.0 and 2.0,
 * live for the whole class, and tests switch between them through the system property.
 */
package de.calnotix.IDSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.calnotix.IDSystem.listener.MainListener;
import de.calnotix.IDSystem.main.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import updateservice.UpdateService;

/**
 * Drives the plug-in through the stand-in server as its console does. Runs in target/test-run.
 */
class IDSystemTest {

    /**
     * Relative path, so it resolves against the working directory (target/test-run per the class
     * comment); every file read, write and delete in these tests goes through it.
     */
    private static final Path DATA = Paths.get("plugins/IDSystem");
    /**
     * The prefix as the plug-in prints it, with § colour codes; config.yml keeps the same text
     * with & codes, as the first test checks for Prefix.
     */
    private static final String PREFIX = "§7(§3ID-System§7) ";
    /**
     * Same dd-MM-yyyy form the player files use for LastLogin and FirstLogin, computed once when
     * the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    /**
     * System property that selects which update service the plug-in asks; clean() resets it to
     * upToDate before each test, and tests switch it to newer.
     */
    private static final String UPDATE_URL = "idsystem.updateUrl";
    /**
     * upToDate serves 1.0 and newer serves 2.0: the tests expect "up to date" against the first
     * and "has an update" against the second.
     */
    private static UpdateService upToDate;
    private static UpdateService newer;

    /**
     * Collects everything the server prints, player messages included as "[name] text"; start()
     * clears it, output() and run() read it.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Replaced on each start(); the Server constructor registers itself with Bukkit, so static
     * Bukkit calls reach the latest one.
     */
    private Server server;

    /**
     * Created once for the class, so tests swap only the URL property rather than creating
     * services.
     */
    @BeforeAll
    static void startUpdateServices() throws Exception {
        upToDate = new UpdateService("1.0");
        newer = new UpdateService("2.0");
    }

    @AfterAll
    static void stopUpdateServices() {
        upToDate.stop();
        newer.stop();
    }

    @BeforeEach
    void clean() throws Exception {
        // Reset before anything else so a test that switched to newer does not carry that URL into
        // the next test.
        System.setProperty(UPDATE_URL, upToDate.getUrl());
        if (Files.exists(DATA)) {
            try (Stream<Path> files = Files.walk(DATA)) {
                // Reverse order puts each path before its parent, e.g. Players/ann.yml before
                // Players before IDSystem, so folders are already empty when their turn comes.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        // yIDS is static and outlives a server, so without this IDs from one test would still be
        // held in the next; the first-join test fills it before start() on purpose.
        MainListener.yIDS = new YamlConfiguration();
    }

    /** Enables the plug-in on this config.yml, waits for its update check, then runs the lines. */
    private String start(String config, String... lines) throws Exception {
        Files.createDirectories(DATA);
        // Written before enable so the plug-in reads exactly this text and adds its own missing
        // keys, as the first test checks.
        Files.writeString(DATA.resolve("config.yml"), config);
        // Cleared so output() covers only this server, even when one test calls start() twice.
        console.reset();
        // Autoflush on, so each println reaches the buffer at once for await() to see.
        server = new Server(new PrintStream(console, true, StandardCharsets.UTF_8));
        server.enable();
        // The loading messages lack PREFIX, so this waits for the first line that has it; the
        // unreachable-service test shows the broken-checker line carries it too.
        await(PREFIX);
        return run(lines);
    }

    /** What the console shows while these lines run. */
    private String run(String... lines) {
        // Snapshot of the output so far; cutting it off afterwards leaves only what these lines
        // printed, e.g. before "abc", after "abcX" gives "X".
        String before = output();
        for (String line : lines) {
            server.run(line);
        }
        return output().substring(before.length());
    }

    private String output() {
        return console.toString(StandardCharsets.UTF_8);
    }

    private void await(String text) throws InterruptedException {
        // Polls every 100 ms, at most 100 times (about ten seconds), then asserts, so a missing
        // text fails with the whole output in the message instead of hanging.
        for (int i = 0; i < 100 && !output().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(output().contains(text), "no " + text + " in:\n" + output());
    }

    /**
     * Reads the file fresh from disk on each call; a missing file gives an empty configuration
     * whose getString returns null.
     */
    private static YamlConfiguration load(String file) {
        return YamlConfiguration.loadConfiguration(DATA.resolve(file).toFile());
    }

    /**
     * lines("ann", "a", "b") gives "[ann] a" and "[ann] b", each followed by the line separator,
     * matching how a player's message reaches the console through println.
     */
    private static String lines(String player, String... messages) {
        StringBuilder text = new StringBuilder();
        for (String message : messages) {
            text.append("[").append(player).append("] ").append(message).append(System.lineSeparator());
        }
        return text.toString();
    }

    @Test
    void enableWritesMissingConfigKeysAndInfoFilesAndRegistersCommandsAndListener() throws Exception {
        // Only NoPerms is in config.yml; the asserts below check that the plug-in kept it and
        // wrote the other keys with their defaults.
        start("NoPerms: '&cNope'\n", "join ann");

        assertTrue(output().contains("[IDSystem] Plugin loading, please wait..."));
        assertTrue(output().contains("[IDSystem] Plugin has been loaded!"));
        YamlConfiguration config = load("config.yml");
        assertEquals("&cNope", config.getString("NoPerms"));
        assertEquals("&7(&3ID-System&7) ", config.getString("Prefix"));
        assertEquals("false", config.getString("IDChat"));
        assertEquals("true", config.getString("UpdateChecker"));
        assertEquals("eng", config.getString("Language (eng,deu)"));
        assertEquals("Hier kannst du nachlesen, wie man das Plugin richtig benutzt!", load("Info_Deu.yml").getString("#"));
        assertEquals("Here you can read how to use the plugin correctly!", load("Info_Eng.yml").getString("#"));
        assertTrue(Files.exists(DATA.resolve("Players/ann.yml")));
        // ann joined with no permissions, so myid answers with the configured NoPerms text, its &
        // codes shown as §.
        assertEquals(lines("ann", PREFIX + "§cNope"), run("cmd ann myid"));
    }

    @Test
    void disableSaysGoodbye() throws Exception {
        start("");
        server.disable();
        // endsWith: the goodbye must be the last thing printed.
        assertTrue(output().endsWith("[IDSystem] Plugin was disabled, see you soon :)" + System.lineSeparator()));
    }

    @Test
    void firstJoinWritesThePlayerFileAndBothWaysOfTheIdIndexWithAnIdNoOneHolds() throws Exception {
        // Marks each ID from 10 to 99998 as held in the static index before enabling; the assert
        // below then accepts only an ID from 0 to 9.
        for (int i = 10; i <= 99998; i++) {
            MainListener.yIDS.set("IDSystem." + i, "old");
        }
        start("", "join ann 10.1.2.3");

        YamlConfiguration player = load("Players/ann.yml");
        String id = player.getString("ID");
        assertTrue(Integer.parseInt(id) >= 0 && Integer.parseInt(id) < 10);
        assertEquals("ann", player.getString("Name"));
        // Throws, and so fails the test, unless UUID holds a well-formed UUID.
        UUID.fromString(player.getString("UUID"));
        assertEquals("10.1.2.3", player.getString("LastIP"));
        assertEquals(TODAY, player.getString("LastLogin"));
        assertEquals(TODAY, player.getString("FirstLogin"));
        // Compared as a number, so both "0" and "0.0" pass.
        assertEquals(0, Double.parseDouble(player.getString("Money")));
        assertEquals("false", player.getString("GodMode"));
        // The index is kept both ways under IDSystem: name to ID and ID to name.
        YamlConfiguration ids = load("IDS.yml");
        assertEquals(id, ids.getString("IDSystem.ann"));
        assertEquals("ann", ids.getString("IDSystem." + id));
    }

    @Test
    void rejoinRefreshesLoginDataAndKeepsIdAndFirstLogin() throws Exception {
        // quit only drops the player from the server; ann's file stays for the rejoin.
        start("", "join ann 10.0.0.1", "quit ann");
        YamlConfiguration player = load("Players/ann.yml");
        String id = player.getString("ID");
        // Both dates are backdated on disk so the rejoin can show LastLogin set to today while
        // FirstLogin keeps the old value.
        player.set("LastLogin", "01-01-2000");
        player.set("FirstLogin", "01-01-2000");
        player.save(DATA.resolve("Players/ann.yml").toFile());

        // money and god change only the Essentials user; the rejoin is expected to copy 12.5 and
        // true into ann's file.
        run("money ann 12.5", "god ann on", "join ann 10.0.0.2");

        player = load("Players/ann.yml");
        assertEquals(id, player.getString("ID"));
        assertEquals("01-01-2000", player.getString("FirstLogin"));
        assertEquals(TODAY, player.getString("LastLogin"));
        assertEquals("10.0.0.2", player.getString("LastIP"));
        assertEquals("12.5", player.getString("Money"));
        assertEquals("true", player.getString("GodMode"));
    }

    @Test
    void idsystemRefusesNonAdminsAndTheConsoleAndShowsUsageForOtherArguments() throws Exception {
        start("", "join ann", "join bea 127.0.0.1 idsystem.admin");

        assertEquals(lines("ann", PREFIX + "§cYou have no rights to use this command"), run("cmd ann idsystem getid bea"));
        // The console gets plain text with no "[name] " tag, hence PREFIX without lines().
        assertEquals(PREFIX + "§cYou must be a player!" + System.lineSeparator(), run("cmd console idsystem"));
        assertEquals(PREFIX + "§cYou must be a player!" + System.lineSeparator(), run("cmd console myid"));
        String usage = lines("bea", PREFIX + "Usage:", "§5/idsystem getid <playername>", "§5/idsystem check <id>", "§5/idsystem myid");
        // The bare command, an unknown subcommand and extra words all fall back to the usage text.
        for (String args : new String[] {"", " list", " list all", " list all now"}) {
            assertEquals(usage, run("cmd bea idsystem" + args));
        }
    }

    @Test
    void getidAnswersThePlayersIdOrThatItHasNone() throws Exception {
        start("", "join ann", "join bea 127.0.0.1 idsystem.admin");

        String id = load("Players/ann.yml").getString("ID");
        assertEquals(lines("bea", PREFIX + "§aThe ID of ann is: " + id), run("cmd bea idsystem getid ann"));
        // cid never joined, so no ID exists for that name.
        assertEquals(lines("bea", PREFIX + "§cThis player doesn't have an ID!"), run("cmd bea idsystem getid cid"));
    }

    @Test
    void checkShowsTheStoredInfoAndLiveEssentialsValuesAndSavesThem() throws Exception {
        start("", "join ann 10.9.8.7", "join bea 127.0.0.1 idsystem.admin", "money ann 42.50", "god ann on");
        YamlConfiguration player = load("Players/ann.yml");
        String id = player.getString("ID");

        // Money shows as Essentials holds it, 42.50, while the file below keeps 42.5, so the saved
        // value is not the shown text.
        assertEquals(lines("bea", PREFIX + "Name: ann", PREFIX + "ID: " + id, PREFIX + "UUID: " + player.getString("UUID"),
                PREFIX + "Last IP: 10.9.8.7", PREFIX + "Last Login: " + TODAY, PREFIX + "First Login: " + TODAY,
                PREFIX + "Money: 42.50", PREFIX + "GodMode: true"), run("cmd bea idsystem check " + id));
        player = load("Players/ann.yml");
        assertEquals("42.5", player.getString("Money"));
        assertEquals("true", player.getString("GodMode"));
        // No entry holds ID 100000 here.
        assertEquals(lines("bea", PREFIX + "§cThis ID doesn't exist!"), run("cmd bea idsystem check 100000"));
    }

    @Test
    void myidAnswersTheSendersIdOrThatItHasNone() throws Exception {
        start("", "join ann 127.0.0.1 idsystem.admin,idsystem.myid", "join bea");
        String yours = PREFIX + "§aYour ID is: " + load("Players/ann.yml").getString("ID");

        // The idsystem subcommand and the standalone myid command give the same line.
        assertEquals(lines("ann", yours, yours), run("cmd ann idsystem myid", "cmd ann myid"));
        assertEquals(lines("bea", PREFIX + "§cYou have no rights to use this command"), run("cmd bea myid"));
        // Only the player file is deleted and IDS.yml stays, yet both forms must now report no ID.
        Files.delete(DATA.resolve("Players/ann.yml"));
        String none = PREFIX + "§cYou don't have an ID!";
        assertEquals(lines("ann", none, none), run("cmd ann idsystem myid", "cmd ann myid"));
    }

    @Test
    void idSignNeedsTheCreatePermission() throws Exception {
        start("", "join ann 127.0.0.1 idsystem.sign.create", "join bea");

        // bea lacks idsystem.sign.create; the Server keeps only the last sign written, so this
        // click hits bea's own sign, and nothing may be printed.
        assertEquals("", run("sign bea id", "click bea"));
        // Upper-case ID is accepted as well as id.
        assertEquals(lines("ann", PREFIX + "§aSign successfully created"), run("sign ann ID"));
        assertTrue(run("click bea").contains("[bea] " + PREFIX + "Name: bea"));
    }

    @Test
    void clickingAnInfoSignShowsTheClickersOwnInfoWithLiveValues() throws Exception {
        // bea's money and god mode are set after her join, so the click must read them from
        // Essentials at that moment.
        start("", "join ann 127.0.0.1 idsystem.sign.create", "join bea 10.0.0.9", "sign ann id", "money bea 7", "god bea on");
        YamlConfiguration player = load("Players/bea.yml");

        assertEquals(lines("bea", PREFIX + "Name: bea", PREFIX + "ID: " + player.getString("ID"), PREFIX + "UUID: " + player.getString("UUID"),
                PREFIX + "Last IP: 10.0.0.9", PREFIX + "Last Login: " + TODAY, PREFIX + "First Login: " + TODAY,
                PREFIX + "Money: 7", PREFIX + "GodMode: true"), run("click bea"));
        // The click also saves GodMode into bea's file.
        assertEquals("true", load("Players/bea.yml").getString("GodMode"));
    }

    @Test
    void germanTextsComeWithDeu() throws Exception {
        start("Language (eng,deu): deu\n", "join ann 127.0.0.1 idsystem.admin,idsystem.sign.create", "join bea");
        // Read from the output of start(), since the plug-in prints this during enable.
        assertTrue(output().contains(PREFIX + "§aDas Plugin ist auf dem neuesten Stand"));

        assertTrue(output().contains("[IDSystem] Plugin wird geladen, bitte warte..."));
        assertTrue(output().contains("[IDSystem] Plugin wurde geladen!"));
        assertEquals(lines("ann", PREFIX + "Verwendung:", "§5/idsystem getid <Spielername>", "§5/idsystem check <id>", "§5/idsystem myid"),
                run("cmd ann idsystem"));
        assertEquals(lines("ann", PREFIX + "§aDeine ID ist: " + load("Players/ann.yml").getString("ID")), run("cmd ann idsystem myid"));
        assertEquals(lines("ann", PREFIX + "§cDieser Spieler hat keine ID!"), run("cmd ann idsystem getid cid"));
        assertEquals(lines("ann", PREFIX + "§cDiese ID existiert nicht!"), run("cmd ann idsystem check 100000"));
        assertEquals(lines("ann", PREFIX + "§aSchild erfolgreich erstellt"), run("sign ann id"));
        assertEquals(PREFIX + "§cDu musst ein Spieler sein!" + System.lineSeparator(), run("cmd console idsystem"));
        server.disable();
        assertTrue(output().endsWith("[IDSystem] Plugin wurde deaktiviert, bis bald :)" + System.lineSeparator()));
    }

    @Test
    void enableTellsTheConsoleWhetherThePluginIsUpToDate() throws Exception {
        start("");
        assertTrue(output().contains(PREFIX + "§aPlugin is up to date."));
        System.setProperty(UPDATE_URL, newer.getUrl());
        // A second start() enables a new server on the same data folder after the URL switch, so
        // the message reflects the service asked at enable time.
        start("");
        assertTrue(output().contains(PREFIX + "§cPlugin has an update."));
    }

    @Test
    void joinTellsUpdateCheckersWhetherThereIsAnUpdateWhileTheCheckIsOn() throws Exception {
        start("", "join ann 127.0.0.1 idsystem.updatecheker");
        // await rather than an exact compare: the test allows the notice to arrive after run()
        // returns.
        await(lines("ann", PREFIX + "§aNo updates for the plugin were found"));
        System.setProperty(UPDATE_URL, newer.getUrl());
        run("join bea 127.0.0.1 idsystem.updatecheker");
        await(lines("bea", PREFIX + "§cAn update was found download it from https://www.spigotmc.org/resources/idsystem-english-german.83304/"));

        // The restart writes UpdateChecker false, so cid's join must bring no notice; the flag is
        // then flipped in memory only, and dan's join must bring one.
        start("UpdateChecker: 'false'\n", "join cid 127.0.0.1 idsystem.updatecheker");
        Main.getPlugin().getConfig().set("UpdateChecker", "true");
        run("join dan 127.0.0.1 idsystem.updatecheker");
        await("[dan] ");
        assertFalse(output().contains("[cid] "));
    }

    @Test
    void joinWithoutTheUpdatePermissionHearsNothing() throws Exception {
        start("", "join ann", "join bea 127.0.0.1 idsystem.updatecheker");
        // Waits for bea's notice first, giving any notice for ann the same time to appear before
        // checking there is none.
        await("[bea] ");
        assertFalse(output().contains("[ann] "));
    }

    @Test
    void anUnreachableUpdateServiceIsLoggedAndThePluginGoesOn() throws Exception {
        // Stopped before any use, so the plug-in finds this URL unreachable.
        UpdateService gone = new UpdateService("1.0");
        System.setProperty(UPDATE_URL, gone.getUrl());
        gone.stop();
        start("", "join ann 127.0.0.1 idsystem.myid");

        // Enabling still finishes: this line carries PREFIX, which let start() return, and myid
        // still works below.
        assertTrue(output().contains("[IDSystem] " + PREFIX + "Update checker is broken, can't find an update!"));
        assertEquals(lines("ann", PREFIX + "§aYour ID is: " + load("Players/ann.yml").getString("ID")), run("cmd ann myid"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void idChatShowsTheIdOnlyToHoldersOfIdChatWhateverTheirOrder(boolean holderFirst) throws Exception {
        String holder = "join ann 127.0.0.1 idsystem.idchat";
        // The holder joins first or second depending on the parameter; either way only ann's copy
        // may carry bea's ID.
        start("IDChat: 'true'\n", holderFirst ? holder : "join bea", holderFirst ? "join bea" : holder);
        String id = load("Players/bea.yml").getString("ID");

        // Sorted because recipient order is not under test; the "%" in "50% off" checks that the
        // message passes through the chat format intact.
        assertEquals(List.of("[ann] §fbea §7(" + id + ") §b>> §850% off", "[bea] §fbea §b>> §850% off"),
                run("chat bea 50% off").lines().sorted().toList());
    }

    @Test
    void withoutIdChatTheServerFormatsTheChat() throws Exception {
        start("", "join ann 127.0.0.1 idsystem.idchat", "join bea");
        // Without IDChat the default "<name> message" format reaches every player, in join order.
        assertEquals(lines("ann", "<bea> hi") + lines("bea", "<bea> hi"), run("chat bea hi"));
    }
}
