/*
 * Tests the hostile skies raid ships: which ships a spawn attempt offers given unlock
 * advancements, tier weights and capture cooldowns, and how their burners and boilers stay
 * fuelled. start writes a datapack unlock for each named ship, the optional main and hostile_skies
 * configs, and saved player files that give each holder a diamond. spawn and wheel parse the text
 * replies of /hostileskies spawn and list, fuel reads block entities on the i-th ship's plot, and
 * logged captures System.err while an action runs so that capture messages can be checked.
 */
package dev.obrifen.gregnautics.gunsnbandits;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import dev.eriksonn.aeronautics.content.blocks.hot_air.burner.HotAirBurnerBlockEntity;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.thebluetaco.hostileskies.raid.RaidManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import net.dries007.tfc.util.calendar.Calendars;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/** Jobs 13-15: raid ships gated by unlock advancements and capture cooldown, and kept fuelled. */
class RaidShipsTest {
    static final List<String> ALL = List.of("karve_t1", "lookout_t1", "outrider_t1", "graf_t2", "hirdskip_t2", "sky_reaver_t3");
    static final String UNLOCK = "gregnautics:hostile_skies/unlock_burner/hostile_skies/";

    /** A world whose datapack unlocks the ships for a diamond, the given configs (null: none), and saved players holding a diamond. */
    static MinecraftServer start(String name, String config, String skies, List<String> ships, String... holders) {
        return StandInServer.start(name, f -> {
            for (String ship : ships) StandInServer.unlock(f, ship, "minecraft:diamond");
            Files.createDirectories(f.resolve("config"));
            if (config != null) Files.writeString(f.resolve("config/gregnautics_guns_n_bandits.json"), config);
            if (skies != null) Files.writeString(f.resolve("config/hostile_skies.json"), skies);
            Path players = Files.createDirectories(f.resolve("world/playerdata"));
            // Each file is named by that player's offline UUID, so the saved diamond is in the
            // inventory when the name joins.
            for (String player : holders) Files.writeString(players.resolve(uuid(player) + ".dat"), "{Inventory:[{id:\"minecraft:diamond\",count:1,Slot:0}]}");
        });
    }

    /**
     * Derives the same name-based UUID that offline players get from "OfflinePlayer:" plus the
     * name, so it matches the joining player.
     */
    static UUID uuid(String player) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8)); }

    /** The ships (without namespace) of the raids one spawn attempt started, in group order. */
    static List<String> spawn(MinecraftServer s) {
        // Each started raid names its ship as hostile_skies:<id> followed by a space, and group 1
        // keeps just the id.
        return Pattern.compile("hostile_skies:(\\w+) ").matcher(s.runCommand("/hostileskies spawn")).results().map(m -> m.group(1)).toList();
    }

    /** "x y z" of the wheel of the i-th tracked raid. */
    static String wheel(MinecraftServer s, int i) {
        return Pattern.compile("wheel at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(s.runCommand("/hostileskies list")).results()
                .skip(i).findFirst().orElseThrow().group().substring(9).replace(",", "");
    }

    /** Solid-fuel ticks of each hot-air burner, or the water of each active boiler, on the i-th ship. */
    static List<Integer> fuel(MinecraftServer s, int i, boolean water) {
        // The i-th sublevel in container order is taken as the i-th ship, and every placed block
        // on its plot is checked for a block entity.
        var plot = SubLevelContainer.getContainer(s.overworld()).getAllSubLevels().stream().skip(i).findFirst().orElseThrow().getPlot();
        return plot.getPlacedBlocks().stream().map(s.overworld()::getBlockEntity).<Integer>mapMulti((be, out) -> {
            if (!water && be instanceof HotAirBurnerBlockEntity burner) out.accept(burner.aeroBurnerFuel$getSolidFuelTicks());
            // Only a tank that is its own controller and has an active boiler is counted, so each
            // multiblock boiler is reported once.
            if (water && be instanceof FluidTankBlockEntity tank && tank.getControllerBE() == tank && tank.boiler.isActive()) out.accept(tank.getWaterAmount());
        }).toList();
    }

    static String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The replacement stream flushes automatically, and the finally block puts the old
        // System.err back even if the action throws.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    void aShipIsOfferedOnlyWhenEveryPlayerOfTheGroupUnlockedIt() {
        MinecraftServer s = start("ships-progression", null, null, List.of("karve_t1"), "Alice");
        s.runCommand("/join Alice 0 64 0");
        s.runCommand("/join Bob 4 64 0");
        var unlock = s.getAdvancements().get(net.minecraft.resources.ResourceLocation.parse(UNLOCK + "karve_t1"));
        // Alice completes the unlock with the diamond in her saved inventory, while Bob has none.
        assertTrue(s.getPlayerList().getPlayerByName("Alice").getAdvancements().getOrStartProgress(unlock).isDone());
        assertFalse(s.getPlayerList().getPlayerByName("Bob").getAdvancements().getOrStartProgress(unlock).isDone());
        // Bob stands 4 blocks from Alice and lacks the unlock, so nothing spawns until he is
        // granted it.
        assertEquals(List.of(), spawn(s));
        s.runCommand("/advancement grant Bob only " + UNLOCK + "karve_t1");
        assertEquals(List.of("karve_t1"), spawn(s));
        s.stop();
    }

    @Test
    void theTierFollowsTheWeightsWithFallbacksAndNeverSkyReaver() {
        // Weight only on the second entry makes each of the three ships tier 2; players 1000
        // blocks apart each get their own raid.
        MinecraftServer s = start("ships-weights", null, "{\"tierWeights\":[0,1,0,0]}", ALL, "A", "B", "C");
        for (int i = 0; i < 3; i++) s.runCommand("/join " + "ABC".charAt(i) + " " + 1000 * i + " 64 0");
        assertEquals(3, spawn(s).stream().filter(ship -> ship.endsWith("_t2")).count());
        s.stop();
        // Tier 3 only has sky_reaver_t3, which is never offered: zero weights fall back to the lowest
        // tier, bad omen takes the highest tier that has ships.
        s = start("ships-fallbacks", null, "{\"tierWeights\":[0,0,1,0]}", ALL, "A", "B");
        s.runCommand("/join A 0 64 0");
        s.runCommand("/join B 1000 64 0");
        s.runCommand("/effect give B minecraft:bad_omen 600 0");
        List<String> ships = spawn(s);
        // In group order, A falls back to tier 1 and B, with bad omen, gets tier 2.
        assertTrue(ships.size() == 2 && ships.get(0).endsWith("_t1") && ships.get(1).endsWith("_t2"), ships.toString());
        s.stop();
    }

    @Test
    void aCapturedShipIsKeptFromItsPlayersAcrossARestart() {
        MinecraftServer s = start("ships-capture", null, null, List.of("karve_t1", "lookout_t1"), "Alice");
        s.runCommand("/join Alice 0 64 0");
        // Either tier 1 ship may come first, and other is the one that did not.
        String captured = spawn(s).getFirst(), other = captured.equals("karve_t1") ? "lookout_t1" : "karve_t1";
        // The lambda needs an effectively final variable, and s is reassigned after the restart.
        MinecraftServer server = s;
        String log = logged(() -> server.runCommand("/use Alice " + wheel(server, 0)));
        // Using the wheel captures the ship; the log shows the default cooldown of 3.0 calendar
        // months and the one player it covers.
        assertTrue(log.contains("Captured hostile_skies:" + captured + ": 3.0 calendar months cooldown, 1 player(s)"), log);
        assertTrue(s.runCommand("/hostileskies list").contains(captured + " CAPTURED"));
        // Alice is under cooldown for the captured ship, so only the other one is offered.
        assertEquals(List.of(other), spawn(s));
        s.stop();
        s = StandInServer.restart(s.getServerDirectory());
        s.runCommand("/join Alice 0 64 0");
        // The cooldown still holds after the restart.
        assertEquals(List.of(other), spawn(s));
        s.stop();
    }

    @Test
    void theCooldownCoversTargetsAndCapturerOrEveryoneForRoundedUpMonths() {
        // 0.0001 months of 192000 calendar ticks is 19.2 ticks, rounded up to 20.
        MinecraftServer s = start("ships-cooldown", "{\"shipCaptureCooldownMonths\":0.0001}", null, List.of("karve_t1"), "Alice", "Bob", "Carol");
        s.runCommand("/join Alice 0 64 0");
        assertEquals(List.of("karve_t1"), spawn(s));
        // Bob, far from Alice, captures her ship; Carol has nothing to do with it.
        s.runCommand("/join Bob 1500 64 0");
        s.runCommand("/join Carol 3000 64 0");
        s.runCommand("/use Bob " + wheel(s, 0));
        long capturedAt = Calendars.SERVER.getCalendarTicks();
        // Alice as target and Bob as capturer are under cooldown, so this karve goes to Carol, who
        // is then targeted.
        assertEquals(List.of("karve_t1"), spawn(s));
        assertTrue(RaidManager.isTargeted(uuid("Carol")));
        StandInServer.tick(s, 19);
        assertEquals(19, Calendars.SERVER.getCalendarTicks() - capturedAt);
        // At 19 ticks nobody gets a ship; the 20th tick ends the rounded-up cooldown, and Alice
        // and Bob each get a karve.
        assertEquals(List.of(), spawn(s));
        StandInServer.tick(s, 1);
        assertEquals(List.of("karve_t1", "karve_t1"), spawn(s));
        s.stop();

        // The global cooldown blocks the ship for everyone, including Carol, who joins far away
        // after the capture.
        s = start("ships-cooldown-global", "{\"shipCaptureCooldownGlobal\":true}", null, List.of("karve_t1"), "Alice", "Carol");
        s.runCommand("/join Alice 0 64 0");
        spawn(s);
        s.runCommand("/use Alice " + wheel(s, 0));
        s.runCommand("/join Carol 3000 64 0");
        assertEquals(List.of(), spawn(s));
        s.stop();

        // A cooldown of 0 means the ship is offered again at once and no capture data file is
        // written.
        s = start("ships-cooldown-off", "{\"shipCaptureCooldownMonths\":0}", null, List.of("karve_t1"), "Alice");
        s.runCommand("/join Alice 0 64 0");
        spawn(s);
        s.runCommand("/use Alice " + wheel(s, 0));
        assertEquals(List.of("karve_t1"), spawn(s));
        s.stop();
        assertFalse(Files.exists(s.getServerDirectory().resolve("world/data/gregnautics_ship_captures.dat")));
    }

    @Test
    void raidShipsStartWithFullBurnersAndFedBoilers() {
        MinecraftServer s = start("ships-fuel", null, "{\"tierWeights\":[0,1,0,0]}", ALL, "Alice");
        s.runCommand("/join Alice 0 64 0");
        assertTrue(spawn(s).getFirst().endsWith("_t2"));
        s.runCommand("/gamemode creative Alice");
        List<Integer> burners = fuel(s, 0, false), water = fuel(s, 0, true);
        // Every burner on the ship starts with 4000 solid-fuel ticks.
        assertEquals(Collections.nCopies(burners.size(), 4000), burners);
        assertFalse(water.isEmpty());
        // Each boiler boils 10 mB a tick and, however many vents sit over it, gets 10 mB back.
        StandInServer.tick(s, 20);
        assertEquals(water, fuel(s, 0, true));
        s.stop();
    }

    @Test
    void burnersAreToppedOffEvery1200TicksUntilTheShipIsCapturedOrLeaves() {
        MinecraftServer s = start("ships-fuel-phases", null, "{\"tierWeights\":[0,1,0,0]}", ALL, "A", "B", "C");
        for (int i = 0; i < 3; i++) s.runCommand("/join " + "ABC".charAt(i) + " " + 1000 * i + " 64 0");
        assertEquals(3, spawn(s).size());
        for (String p : List.of("A", "B", "C")) s.runCommand("/gamemode creative " + p);
        // B captures ship 1 and C is sent 9000 blocks away, which leaves ship 2 without its
        // player.
        s.runCommand("/use B " + wheel(s, 1));
        s.runCommand("/tp C 9000 64 0");
        List<Integer> water = fuel(s, 1, true);
        // Over 1200 ticks, ship 0's burners burn one a tick from 4000 to 2800, and ship 2 has
        // started departing.
        StandInServer.tick(s, 1200);
        assertEquals(Collections.nCopies(fuel(s, 0, false).size(), 2800), fuel(s, 0, false));
        assertTrue(s.runCommand("/hostileskies list").contains("DEPARTING_BORED"));
        StandInServer.tick(s, 1);
        // The next tick refills the still raiding ship 0 to 4000, which then burns to 3999; the
        // captured and departing ships get no refill and read 2799.
        assertEquals(Collections.nCopies(fuel(s, 0, false).size(), 3999), fuel(s, 0, false));
        for (int i = 1; i < 3; i++) assertEquals(Collections.nCopies(fuel(s, i, false).size(), 2799), fuel(s, i, false));
        // The captured ship's boilers boil on without being fed.
        assertTrue(fuel(s, 1, true).get(0) < water.get(0));
        s.stop();
    }
}
