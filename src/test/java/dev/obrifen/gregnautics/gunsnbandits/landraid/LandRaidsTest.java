/*
 * Runs land raids end to end on servers started by StandInServer. Bandits steal from Steve, fight
 * a defender who spots them, take the loot to a camp, and their camp loot expires in TFC calendar
 * time while stolen goods survive a restart. base() writes the land-raid config and a TFC
 * steel_age advancement before the server starts, then joins Steve beside a chest of 64 gold. The
 * raid and player helpers and tickUntil() are shared with LandRaidRulesTest.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrifen.gregnautics.gunsnbandits.StandInServer;
import dev.obrifen.gregnautics.gunsnbandits.landraid.RaidData.Phase;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import net.dries007.tfc.common.blockentities.BarrelBlockEntity;
import net.dries007.tfc.common.blockentities.PotBlockEntity;
import net.dries007.tfc.util.calendar.Calendars;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 16: land raids, from the target to the camp. */
class LandRaidsTest {
    /** Steve at 0 64 0, a chest of 64 gold ingots at 5 64 5, TFC's steel age advancement. */
    static MinecraftServer base(String name, String config) {
        MinecraftServer server = StandInServer.start(name, folder -> {
            Files.createDirectories(folder.resolve("config"));
            // The config string is written as given.
            Files.writeString(folder.resolve("config/gregnautics_land_raids.json"), config);
            Path advancement = folder.resolve("world/datapacks/tfc/data/tfc/advancement/story/steel_age.json");
            Files.createDirectories(advancement.getParent());
            // The advancement's one criterion has no conditions, so any inventory change can grant
            // it.
            Files.writeString(advancement, "{\"criteria\": {\"steel\": {\"trigger\": \"minecraft:inventory_changed\"}}}");
        });
        server.runCommand("/join Steve 0 64 0");
        server.runCommand("/setblock 5 64 5 minecraft:chest");
        // item replace overwrites slot 0, so the chest holds exactly 64 gold.
        server.runCommand("/item replace block 5 64 5 container.0 with tfc:metal/ingot/gold 64");
        return server;
    }

    static ServerPlayer player(MinecraftServer server, String name) { return server.getPlayerList().getPlayerByName(name); }

    static RaidData.Raid start(MinecraftServer server, String command) {
        // The command reply must start with Started.
        assertTrue(server.runCommand(command).startsWith("Started"));
        // Returns the first active raid the map yields; orElseThrow fails the test if none is
        // active.
        return RaidData.get(server).raids.values().stream().filter(RaidData.Raid::active).findFirst().orElseThrow();
    }

    static void tickUntil(MinecraftServer server, int limit, BooleanSupplier done) {
        // done is checked before every tick, so ticking stops as soon as it holds.
        for (int i = 0; i < limit && !done.getAsBoolean(); i++) server.tickServer();
        // Checked once more, so running out of ticks fails with the limit in the message.
        assertTrue(done.getAsBoolean(), "not reached in " + limit + " ticks");
    }

    @Test
    void banditsTakeGoldToACampAndLootTakenBackLosesTheMark() {
        // The camp must be placed 100 to 140 blocks from the base.
        MinecraftServer server = base("land-raid", "{\"campMinDistance\": 100, \"campMaxDistance\": 140}");
        var level = server.overworld();
        // 64 gold ingots at 100 each make the 6400.
        assertTrue(server.runCommand("/gnraid assess Steve").contains("wealth=6400 threshold=2000 containers=1 tier=0"));
        RaidData.Raid raid = start(server, "/gnraid start Steve");
        assertEquals(3, raid.members.size());
        PrintStream out = System.out;
        var said = new ByteArrayOutputStream();
        // System.out is captured while the raid walks to camp, because the notice to Steve is read
        // from it afterwards.
        System.setOut(new PrintStream(said, true));
        tickUntil(server, 3000, () -> raid.phase == Phase.CAMP);
        System.setOut(out);
        // Every member filled its cargo up to the raid's capacity.
        raid.members.forEach(m -> assertEquals(raid.capacity, m.used));
        assertTrue(said.toString().contains("[to Steve] Бандиты ушли с добычей. Следы ведут " + LandRaids.direction(raid.base, raid.camp)));
        assertTrue(server.runCommand("/gnraid status " + raid.id).contains("CAMP camp=" + raid.camp));
        double distance = Math.sqrt(raid.camp.distSqr(raid.base));
        // The distance is measured between block positions, so the bounds allow one block beyond
        // 100..140.
        assertTrue(distance >= 99 && distance <= 141);
        BlockPos crate = raid.campChests.getFirst();
        var loot = RaidCamp.crate(level, crate).getStackInSlot(0);
        // The first camp crate holds 9 items in slot 0, marked with this raid's id.
        assertTrue(loot.getCount() == 9 && RaidCamp.belongs(loot, raid.id));
        assertTrue(level.getBlockEntity(raid.camp) instanceof PotBlockEntity && level.getBlockState(raid.camp).getValue(BlockStateProperties.LIT));
        // The barrel three blocks north of the camp pot holds 10,000 units of fluid; a sleeping
        // bag lies three blocks south.
        assertEquals(10_000, ((BarrelBlockEntity) level.getBlockEntity(raid.camp.offset(0, 0, -3))).getInventory().getFluid().getAmount());
        assertEquals("comforts:sleeping_bag_brown", BuiltInRegistries.BLOCK.getKey(level.getBlockState(raid.camp.offset(0, 0, 3)).getBlock()).toString());

        String at = crate.getX() + " " + crate.getY() + " " + crate.getZ();
        server.runCommand("/gamemode creative Steve");
        // Breaking the crate in creative drops its contents, and Steve stands on them for 40 ticks
        // to pick them up.
        server.runCommand("/setblock " + at + " air destroy");
        server.runCommand("/tp Steve " + at);
        StandInServer.tick(server, 40);
        var gold = player(server, "Steve").getInventory().getItem(0);
        assertEquals("9 tfc:metal/ingot/gold", gold.toString());
        // The recovered gold carries no custom data, so the raid mark is gone.
        assertFalse(gold.has(DataComponents.CUSTOM_DATA));
        server.stop();
    }

    @Test
    void aDefenderWhoSpotsTheBanditsFightsThemAndKilledBanditsDropTheirCargo() {
        MinecraftServer server = base("land-raid-fight", "{}");
        // Steve starts facing yaw 180, toward -z, away from the chest at +z.
        server.runCommand("/tp Steve 0 64 0 180 0");
        RaidData.Raid raid = start(server, "/gnraid start Steve");
        tickUntil(server, 600, () -> raid.members.stream().anyMatch(m -> !m.boss && !m.cargo.isEmpty()));
        // The raid must still be in STEAL when a non-boss member first carries cargo.
        assertEquals(Phase.STEAL, raid.phase);
        var member = raid.members.stream().filter(m -> !m.boss && !m.cargo.isEmpty()).findFirst().orElseThrow();
        var thief = (Mob) server.overworld().getEntity(member.id);
        ServerPlayer steve = player(server, "Steve");
        // Same yaw formula as ShipShotsTest.fire, atan2(-dx, dz), turning Steve to face the thief.
        double yaw = Math.toDegrees(Math.atan2(-(thief.getX() - steve.getX()), thief.getZ() - steve.getZ()));
        server.runCommand("/tp Steve 0 64 0 " + yaw + " 0");
        StandInServer.tick(server, 20);
        assertEquals(Phase.FIGHT, raid.phase);
        // Twenty ticks after Steve looks at the thief, the raid is in FIGHT and the thief targets
        // Steve.
        assertSame(steve, thief.getTarget());

        server.runCommand("/damage " + member.id + " 100 by Steve");
        var drops = server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(thief.blockPosition()).inflate(2), e -> true);
        // 100 damage kills the thief, and its cargo drops within 2 blocks of where it stood, 3
        // items in total.
        assertEquals(3, drops.stream().mapToInt(e -> e.getItem().getCount()).sum());

        server.runCommand("/kill Steve");
        // Steve's death is recorded in defeated, and 20 ticks later the raid returns to STEAL.
        assertTrue(raid.defeated.contains(steve.getUUID()));
        StandInServer.tick(server, 20);
        assertEquals(Phase.STEAL, raid.phase);
        server.runCommand("/kill " + raid.members.getFirst().id);
        assertEquals(Phase.RETREAT, raid.phase);
        // Killing the raid's first member moves it to RETREAT with the reason Boss killed.
        assertEquals("Boss killed", raid.reason);
        server.stop();
    }

    @Test
    void campLootExpiresInCalendarTimeAndStolenGoodsOutlastARestart() {
        // Shorter distances keep the camp close enough to be reached within 2000 ticks.
        MinecraftServer server = base("land-raid-camp", "{\"baseRadius\": 16, \"spawnDistance\": 24, \"campFallbackDistance\": 32, \"campMinDistance\": 40, \"campMaxDistance\": 48}");
        RaidData.Raid raid = start(server, "/gnraid start Steve");
        tickUntil(server, 2000, () -> raid.phase == Phase.CAMP);
        long remaining = raid.remaining, calendar = Calendars.SERVER.getCalendarTicks();
        StandInServer.tick(server, 200);
        // Over 200 server ticks, remaining shrinks by exactly the TFC calendar ticks that passed.
        assertEquals(Calendars.SERVER.getCalendarTicks() - calendar, remaining - raid.remaining);
        server.runCommand("/gnraid timer " + raid.id + " 1");
        StandInServer.tick(server, 40);
        assertEquals(Phase.EXPIRED, raid.phase);
        // Setting the timer to 1 lets the raid expire within 40 ticks, after which recover returns
        // nothing.
        assertTrue(RaidCamp.recover(server.overworld(), raid).isEmpty());

        RaidData.Raid second = start(server, "/gnraid start Steve");
        tickUntil(server, 1000, () -> second.members.stream().anyMatch(m -> !m.cargo.isEmpty()));
        // Everything from " target=" on is dropped, so only the part before it must match across
        // the restart.
        String before = server.runCommand("/gnraid status " + second.id).replaceAll(" target=.*", "");
        server.stop();
        // The restart reuses the same folder, so the saved raid data is loaded again.
        server = StandInServer.restart(server.getServerDirectory());
        assertEquals(before, server.runCommand("/gnraid status " + second.id).replaceAll(" target=.*", ""));
        server.runCommand("/join Steve 0 64 0");
        // carried is summed from the Raid object held from before the restart; it matches only if
        // the reloaded raid kept the same cargo.
        int carried = second.members.stream().flatMap(m -> m.cargo.stream()).mapToInt(s -> s.getCount()).sum();
        server.runCommand("/gnraid stop " + second.id + " return Steve");
        assertEquals(carried, player(server, "Steve").getInventory().getItem(0).getCount());
        // The phase is read from the reloaded raid data, which ends FINISHED after the return.
        assertEquals(Phase.FINISHED, RaidData.get(server).raids.get(second.id).phase);
        server.stop();
    }
}
