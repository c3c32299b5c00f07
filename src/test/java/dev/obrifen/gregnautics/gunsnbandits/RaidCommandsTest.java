/*
 * Drives the /gnraid command tree through runCommand in a world where Steve stands near one chest
 * of 30 gold ingots, and checks exact replies sent from the console and from Steve through
 * /execute as. start builds that world with a land raid config seeded before the server runs, and
 * run sends one line and returns the reply. startRaid takes the raid id from a "Started" reply,
 * and gold totals Steve's ingots so returned loot can be measured. Each test stops its server when
 * it ends.
 */
package dev.obrifen.gregnautics.gunsnbandits;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import org.junit.jupiter.api.Test;

/** Job 19: the /gnraid commands from the console and for an operator player, with their results and errors. */
class RaidCommandsTest {
    /**
     * Short base, spawn and camp distances keep raids near the origin, and automaticRaids false
     * means raids start only by command.
     */
    private static final String CONFIG = "{\"baseRadius\": 8, \"spawnDistance\": 12, \"campMinDistance\": 20,"
            + " \"campMaxDistance\": 30, \"campFallbackDistance\": 20, \"automaticRaids\": false}";
    /**
     * The reply given by status, inspect and locate when a prefix matches no raid or more than
     * one.
     */
    private static final String AMBIGUOUS = "Specify an unambiguous raid UUID/prefix from /gnraid status";
    private MinecraftServer s;

    /** A world with a chest of 30 gold ingots at 5 64 5, Steve (creative, so no fight) at 0 64 0, camps 20-30 blocks out. */
    private void start(String name, boolean op) {
        s = StandInServer.start(name, folder -> {
            Files.createDirectories(folder.resolve("config"));
            Files.writeString(folder.resolve("config/gregnautics_land_raids.json"), CONFIG);
        });
        run("/join Steve 0 64 0");
        run("/gamemode creative Steve");
        run("/setblock 5 64 5 minecraft:chest");
        run("/item replace block 5 64 5 container.0 with minecraft:gold_ingot 30");
        if (op) run("/op Steve");
    }

    private String run(String line) { return s.runCommand(line); }

    private String startRaid(String command) {
        String out = run(command);
        assertTrue(out.startsWith("Started "), out);
        // The id is the second space-separated word, so "Started <id> ..." yields <id>.
        return out.split(" ")[1];
    }

    private int gold() {
        Inventory inventory = s.getPlayerList().getPlayerByName("Steve").getInventory();
        var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:gold_ingot"));
        int count = 0;
        // Counts are summed over every slot, since the ingots may be split across stacks.
        for (int i = 0; i < inventory.getContainerSize(); i++) if (inventory.getItem(i).is(item)) count += inventory.getItem(i).getCount();
        return count;
    }

    @Test
    void anOperatorRunsARaidFromTargetToReturnedLoot() {
        start("gnraid-job", true);
        // A bare /gnraid from the console prints the usage line.
        assertTrue(run("/gnraid").startsWith("/gnraid start [player] [tier 0..5] | assess [player]"));
        assertEquals("Automatic target: BlockPos{x=5, y=64, z=5} (beds/debug base ignored)", run("/execute as Steve run gnraid targets"));
        assertTrue(run("/execute as Steve run gnraid progress").startsWith("Progress=0 cutthroats count=3 health=20.0"));
        // The chest at 5 64 5 is the automatic target, its wealth of 3000 is above the 2000
        // threshold, and the tier reads 0.
        assertEquals("Automatic target=BlockPos{x=5, y=64, z=5} wealth=3000 threshold=2000 containers=1 tier=0", run("/gnraid assess Steve"));
        assertTrue(run("/gnraid selftest").startsWith("PASS: "));
        String id = startRaid("/execute as Steve run gnraid start");
        // (?s) lets .* run across the line break before the "Total raids" footer; a new raid is in
        // APPROACH with 3 of 3 remaining.
        assertTrue(run("/gnraid status").matches("(?s)" + id + " APPROACH remaining=3/3 owner=.*\nTotal raids: 1"));
        // A four-character prefix of the only raid selects it, and its status runs to four lines.
        assertEquals(4, run("/gnraid status " + id.substring(0, 4)).lines().count());
        assertTrue(run("/gnraid inspect " + id.substring(0, 8)).startsWith("Raid=" + id + " phase=APPROACH"));
        assertTrue(run("/gnraid locate " + id).startsWith("Camp: minecraft:overworld BlockPos{"));
        // After 800 ticks the raid has reached CAMP, and Steve still holds no gold.
        StandInServer.tick(s, 800);
        assertTrue(run("/gnraid status " + id).startsWith(id + " CAMP camp="));
        assertEquals(0, gold());
        // Stopping as Steve ends his own raid and hands its loot to him, so his gold goes from 0
        // to 9 and the raid lists as FINISHED.
        assertEquals("Your raid stopped; remaining carried/camp loot returned", run("/execute as Steve run gnraid stop"));
        assertEquals(9, gold());
        assertTrue(run("/gnraid status").startsWith(id + " FINISHED"));
        s.stop();
    }

    @Test
    void playerCommandsNeedAPlayerAndOperatorRightsAndReloadReadsTheFile() throws Exception {
        start("gnraid-console", false);
        // From the console, all five player-bound subcommands refuse with the same message because
        // no player is the source.
        for (String command : new String[] {"targets", "progress", "assess", "start", "stop"})
            assertEquals("A player is required to run this command here", run("/gnraid " + command), command);
        // Before he is an operator, the parser does not accept /gnraid from Steve at all.
        assertTrue(run("/execute as Steve run gnraid").startsWith("Unknown or incomplete command"));
        run("/op Steve");
        // Once Steve is an operator, stop without an id needs exactly one raid on him; with none,
        // the reply points to status and stop <id>.
        assertEquals("Expected one active raid on you; use /gnraid status and /gnraid stop <id> return @s", run("/execute as Steve run gnraid stop"));
        Path config = s.getServerDirectory().resolve("config/gregnautics_land_raids.json");
        // Inserting minimumWealth after the opening brace keeps the rest of CONFIG, and reload
        // must pick up the 5000 threshold without a restart.
        Files.writeString(config, CONFIG.replace("{", "{\"minimumWealth\": 5000, "));
        assertEquals("Land raid config reloaded; enabled=true", run("/gnraid reload"));
        assertTrue(run("/gnraid assess Steve").contains("wealth=3000 threshold=5000"));
        // Capacity 0 is invalid, so reload reports enabled=false and start refuses.
        Files.writeString(config, "{\"capacity\": 0}");
        assertEquals("Land raid config reloaded; enabled=false", run("/gnraid reload"));
        assertEquals("Raids disabled in config", run("/gnraid start Steve"));
        s.stop();
    }

    @Test
    void startUsesTheSavedBaseAndRefusesBadTiersSecondRaidsAndEndedRaids() {
        start("gnraid-start", true);
        run("/tp Steve 30 64 -30");
        // The base saved at 30 64 -30 becomes the target even after Steve moves back to the
        // origin.
        assertEquals("Base saved for Steve at BlockPos{x=30, y=64, z=-30}", run("/execute as Steve run gnraid base set Steve"));
        run("/tp Steve 0 64 0");
        String started = run("/gnraid start Steve");
        assertTrue(started.contains(" target=BlockPos{x=30, y=64, z=-30}"), started);
        String id = started.split(" ")[1];
        assertEquals("Base already has an active raid", run("/gnraid start Steve"));
        // The boss's id is the first word of the status line marked boss=true.
        String boss = run("/gnraid status " + id).lines().filter(l -> l.contains(" boss=true")).findFirst().orElseThrow().split(" ")[0];
        run("/kill " + boss);
        assertEquals("Base combat requires a living boss and no established camp", run("/gnraid alarm " + id));
        assertEquals("Raid stopped; remaining carried/camp loot returned", run("/gnraid stop " + id + " return Steve"));
        // Once the raid is stopped, alarm, retreat and camp relocate each report that it has
        // ended.
        for (String command : new String[] {"alarm ", "retreat ", "camp relocate "}) assertEquals("Raid already ended", run("/gnraid " + command + id));
        assertEquals("Debug base cleared; storage clusters will be used", run("/gnraid base clear Steve"));
        // Tier 6 is refused and tier 5 brings veterans; with the saved base cleared, the target is
        // the chest again.
        assertEquals("Tier out of range", run("/gnraid start Steve 6"));
        assertTrue(run("/gnraid start Steve 5").contains(" tier=5 veterans target=BlockPos{x=5, y=64, z=5}"));
        s.stop();
    }

    @Test
    void phaseBoundCommandsFollowTheRaidIntoItsCamp() {
        start("gnraid-phases", true);
        String id = startRaid("/gnraid start Steve");
        // Before a camp exists, resume and timer are refused while relocate, alarm and retreat
        // work.
        assertEquals("Raid is not paused", run("/gnraid resume " + id));
        assertEquals("Camp is not established", run("/gnraid timer " + id + " 60"));
        assertTrue(run("/gnraid camp relocate " + id).startsWith("New camp site BlockPos{"));
        assertEquals("Alarm raised", run("/gnraid alarm " + id));
        assertEquals("Retreat ordered", run("/gnraid retreat " + id));
        StandInServer.tick(s, 800);
        assertTrue(run("/gnraid status " + id).startsWith(id + " CAMP"));
        // Once camped, the commands that worked before the camp now refuse.
        assertEquals("Base combat requires a living boss and no established camp", run("/gnraid alarm " + id));
        assertEquals("Raid already camping", run("/gnraid retreat " + id));
        assertEquals("Camp already partially/fully built; use stop return", run("/gnraid camp relocate " + id));
        // A timer of 1 on the built camp is enough for the raid to read EXPIRED 40 ticks later.
        assertEquals("Timer set (calendar ticks); sleep/time acceleration affects it", run("/gnraid timer " + id + " 1"));
        StandInServer.tick(s, 40);
        assertTrue(run("/gnraid status " + id).startsWith(id + " EXPIRED"));
        s.stop();
    }

    @Test
    void idPrefixesMustBeUnambiguousAndAPausedRaidResumes() throws Exception {
        start("gnraid-ids", true);
        // With no raids yet, even the prefix "0" gets the ambiguous reply, because it matches
        // nothing.
        assertEquals(AMBIGUOUS, run("/gnraid status 0"));
        // Raids stay listed once ended; among 17 ids two share a first digit.
        Map<Character, String> seen = new HashMap<>();
        String twin = null;
        // Raid ids are UUIDs, so each starts with one of 16 hex digits, and at most 17 raids force
        // a repeat; the loop ends as soon as putIfAbsent finds one.
        for (int i = 0; i < 17 && twin == null; i++) {
            String id = startRaid("/gnraid start Steve");
            run("/gnraid stop " + id + " return Steve");
            if (seen.putIfAbsent(id.charAt(0), id) != null) twin = id;
        }
        assertEquals(AMBIGUOUS, run("/gnraid status " + twin.charAt(0)));
        assertEquals(AMBIGUOUS, run("/gnraid inspect " + twin.charAt(0)));
        // "zz" cannot begin a hex id, so it matches no raid and gets the same reply.
        assertEquals(AMBIGUOUS, run("/gnraid locate zz"));
        assertTrue(run("/gnraid status " + twin).startsWith(twin + " FINISHED"));
        String id = startRaid("/gnraid start Steve");
        s.stop();
        // A world saved while this raid was paused for recovery.
        Path data = s.getServerDirectory().resolve("world/data/gregnautics_land_raids.dat");
        // The edit relies on the saved file storing the phase as the text phase:"APPROACH", which
        // becomes RECOVERY before the restart reads it.
        Files.writeString(data, Files.readString(data).replace("phase:\"APPROACH\"", "phase:\"RECOVERY\""));
        s = StandInServer.restart(s.getServerDirectory());
        assertTrue(run("/gnraid status " + id).startsWith(id + " RECOVERY"));
        assertEquals("Camp is not established", run("/gnraid timer " + id + " 60"));
        // The paused raid refuses the camp timer, resumes on command, and then moves to RETREAT.
        assertEquals("Raid resumed", run("/gnraid resume " + id));
        assertTrue(run("/gnraid status " + id).startsWith(id + " RETREAT"));
        s.stop();
    }
}
