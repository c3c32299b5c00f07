/*
 * Checks the rules land raids depend on. Automatic raids skip creative players and players on
 * cooldown. Valuables in vanilla, TFC, GregTech and AE2 storage are counted and stolen, and the
 * target site counts whole ingot piles and each network once. The pure helpers are covered too:
 * valuable rules, cargo fitting, target choice, retreat and relocation, camp sites and routes.
 * Most server tests build on LandRaidsTest.base, which joins Steve at the origin beside a chest of
 * 64 gold ingots, and each server is stopped at the end.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import static org.junit.jupiter.api.Assertions.*;

import appeng.blockentity.networking.CableBusBlockEntity;
import dev.obrifen.gregnautics.gunsnbandits.StandInServer;
import dev.obrifen.gregnautics.gunsnbandits.landraid.RaidTargetSelector.Site;
import java.util.List;
import net.dries007.tfc.common.blocks.devices.SealableDeviceBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Rules land raids rest on. */
class LandRaidRulesTest {
    @Test
    void automaticRaidsSpareCreativePlayersAndPlayersOnCooldown() {
        // With a chance of 1 and a check every 200 ticks, each 200-tick run below is expected to
        // start one raid.
        MinecraftServer server = LandRaidsTest.base("raid-automatic", "{\"chancePerCheck\": 1, \"checkIntervalTicks\": 200}");
        for (String command : List.of("/join Alex 1000 64 0", "/gamemode creative Alex", "/setblock 1005 64 5 minecraft:chest",
                "/item replace block 1005 64 5 container.0 with tfc:metal/ingot/gold 64")) server.runCommand(command);
        var raids = RaidData.get(server).raids;
        StandInServer.tick(server, 200);
        // Alex's 64 gold is passed over while Alex is in creative, so the single raid belongs to
        // Steve.
        assertEquals(1, raids.size());
        RaidData.Raid first = raids.values().iterator().next();
        assertEquals(LandRaidsTest.player(server, "Steve").getUUID(), first.owner);
        // Stopping Steve's raid with return Steve leaves its entry in the map, so the count below
        // still includes it.
        server.runCommand("/gnraid stop " + first.id + " return Steve");
        server.runCommand("/gamemode survival Alex");
        StandInServer.tick(server, 200);
        // Two raids, the new one owned by Alex now in survival: Steve, just raided, is not picked
        // again.
        assertEquals(2, raids.size());
        assertTrue(raids.values().stream().anyMatch(r -> r.owner.equals(LandRaidsTest.player(server, "Alex").getUUID())));
        server.stop();
    }

    @Test
    void valuablesInEveryKindOfStorageAreCountedAndStolen() {
        // Cargo capacity is set to 9 in the land-raid config.
        MinecraftServer server = LandRaidsTest.base("raid-storage", "{\"capacity\": 9}");
        for (String command : List.of("/item replace block 5 64 5 container.0 with tfc:metal/ingot/gold 2",
                "/setblock 3 64 3 tfc:ingot_pile", "/give Steve tfc:metal/ingot/gold 2", "/use Steve 3 64 3", "/use Steve 3 64 3",
                "/setblock 4 64 3 tfc:wood/barrel/oak", "/item replace block 4 64 3 container.0 with tfc:metal/ingot/gold 2", "/setblock 4 64 3 tfc:wood/barrel/oak[sealed=true]",
                "/setblock 5 64 3 gtceu:wood_crate", "/item replace block 5 64 3 container.0 with tfc:metal/ingot/silver 2",
                "/setblock 6 64 3 gtceu:lv_quantum_chest", "/item replace block 6 64 3 container.0 with tfc:gem/diamond 2",
                "/setblock 7 64 3 ae2:chest", "/item replace block 7 64 3 container.0 with tfc:metal/ingot/rose_gold 2", "/setblock 8 64 3 ae2:cable_bus")) server.runCommand(command);
        ((CableBusBlockEntity) server.overworld().getBlockEntity(new BlockPos(8, 64, 3))).addTerminal(Direction.UP);
        // The base chest's slot 0 was overwritten with 2 gold, the pile got two ingots from two
        // uses, and the barrel was filled before it was set sealed. assess reports wealth 1200
        // against threshold 2000 across 7 containers.
        assertTrue(server.runCommand("/gnraid assess Steve").contains("wealth=1200 threshold=2000 containers=7"));
        RaidData.Raid raid = LandRaidsTest.start(server, "/gnraid start Steve");
        LandRaidsTest.tickUntil(server, 2000, () -> raid.phase == RaidData.Phase.RETREAT);
        // Six stores of two items each make the 12 items the members carry once the raid reaches
        // RETREAT.
        assertEquals(12, raid.members.stream().flatMap(m -> m.cargo.stream()).mapToInt(ItemStack::getCount).sum());
        // A rescan within radius 16 of the raid base finds no value left.
        assertEquals(0, RaidStorage.scan(server.overworld(), raid.base, 16).value());
        // The sealed barrel ends unsealed after its gold is taken.
        assertFalse(server.overworld().getBlockState(new BlockPos(4, 64, 3)).getValue(SealableDeviceBlock.SEALED));
        server.stop();
    }

    @Test
    void theTargetCountsWholeIngotPilesAndEachNetworkOnce() {
        MinecraftServer server = LandRaidsTest.base("raid-target", "{}");
        for (String command : List.of("/item replace block 5 64 5 container.0 with tfc:metal/ingot/gold 2",
                "/setblock -60 64 0 tfc:ingot_pile", "/give Steve tfc:metal/ingot/gold 3", "/use Steve -60 64 0", "/use Steve -60 64 0", "/use Steve -60 64 0",
                "/setblock 60 64 0 ae2:chest", "/item replace block 60 64 0 container.0 with tfc:metal/ingot/gold 2", "/setblock 61 64 0 ae2:cable_bus")) server.runCommand(command);
        ((CableBusBlockEntity) server.overworld().getBlockEntity(new BlockPos(61, 64, 0))).addTerminal(Direction.UP);
        // At 100 per gold ingot, the pile's three ingots score 300. The AE2 network's 2 ingots
        // give 200 when counted once, so the pile site at x -60 is the target.
        assertTrue(server.runCommand("/gnraid assess Steve").contains("target=BlockPos{x=-60, y=64, z=0} wealth=300"));
        server.stop();
    }

    @Test
    void valuablesCargoTargetsAndRetreatFollowTheirRules() {
        var config = new RaidConfig();
        ItemStack gold = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tfc:metal/ingot/gold")));
        // With the default rules, a gold ingot is worth 100.
        assertEquals(100, config.rule(gold).value);
        config.valuables.addFirst(new RaidConfig.Rule("#c:ingots/gold", 0, 0));
        // A rule added first takes precedence; this tag rule with zeros makes rule() return null
        // for gold.
        assertNull(config.rule(gold));
        config.valuables.addFirst(new RaidConfig.Rule("tfc:metal/ingot/gold", 1, 5));
        // An item-id rule placed ahead of the tag rule wins again, with value 5.
        assertEquals(5, config.rule(gold).value);

        assertEquals(List.of(3, 2, 0, 0), List.of(CargoBudget.fits(10, 3, 2, 5), CargoBudget.fits(10, 3, 2, 2), CargoBudget.fits(3, 3, 1, 1), CargoBudget.fits(3, 0, 0, 1)));

        Site lone = new Site(0, 64, 0, 500), near = new Site(100, 64, 0, 300), far = new Site(130, 64, 0, 300);
        // near and far lie 30 apart. With 40, choose returns near; with 20 it returns lone, worth
        // 500 against 300 each.
        assertSame(near, RaidTargetSelector.choose(List.of(lone, far, near), 0, 0, 40));
        assertSame(lone, RaidTargetSelector.choose(List.of(lone, far, near), 0, 0, 20));

        // At 40, the third argument separates 72² from 73²: 73² leaves.
        assertTrue(RaidRetreatPolicy.leave(false, true, 73 * 73, 40, 0, 0));
        // Each false case changes one input of a call at 1e4 (100²): the first flag is true, the
        // second is false, or an extra true argument is passed.
        assertFalse(RaidRetreatPolicy.leave(false, true, 72 * 72, 40, 0, 0) || RaidRetreatPolicy.leave(true, true, 1e4, 40, 0, 0)
                || RaidRetreatPolicy.leave(false, false, 1e4, 40, 0, 0) || RaidRetreatPolicy.leave(false, true, 1e4, 40, 0, 0, true));
        // relocate is true for (6000, 6000, 65) and false when the first value drops to 5980 or
        // the third to 64.
        assertTrue(RaidRetreatPolicy.relocate(6000, 6000, 65) && !RaidRetreatPolicy.relocate(5980, 6000, 65) && !RaidRetreatPolicy.relocate(6000, 6000, 64));
    }

    @Test
    void campSitesNeedDryGrassAndRoutesKeepToTheirBudgetAndRegion() {
        // This server gets no config files.
        MinecraftServer server = StandInServer.start("raid-sites", folder -> {});
        server.runCommand("/join Steve 0 64 0");
        var level = server.overworld();
        var stone = Blocks.STONE.defaultBlockState();
        // The untouched ground around (20, 64, 20) is a valid camp site.
        assertTrue(RaidCamp.site(level, new BlockPos(20, 64, 20)));
        level.setBlock(new BlockPos(22, 63, 18), stone, 3);
        // One stone at (22, 63, 18), two blocks off on the layer below, makes the same site
        // invalid.
        assertFalse(RaidCamp.site(level, new BlockPos(20, 64, 20)));
        level.setBlock(new BlockPos(40, 64, 17), Blocks.WATER.defaultBlockState(), 3);
        // Water three blocks north at z 17 rules out the site at (40, 64, 20).
        assertFalse(RaidCamp.site(level, new BlockPos(40, 64, 20)));
        for (int x = 58; x <= 62; x++) level.setBlock(new BlockPos(x, 64, 22), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // A row of planks at z 22, x 58..62, rules out (60, 64, 20).
        assertFalse(RaidCamp.site(level, new BlockPos(60, 64, 20)));
        // A site at x 400 is rejected as well.
        assertFalse(RaidCamp.site(level, new BlockPos(400, 64, 0)));

        BlockPos from = new BlockPos(0, 64, 0), to = new BlockPos(10, 64, 0);
        // A clear straight route has 11 positions: 10 steps plus the start.
        assertEquals(11, RaidNavigation.route(level, from, to, 4096).size());
        for (int z = -20; z <= 20; z++) for (int y = 64; y <= 65; y++) level.setBlock(new BlockPos(5, y, z), stone, 3);
        // The wall at x 5, z -20..20, is two blocks high. 53 positions is one more than 10 + 2 ×
        // 21 steps, the length of a detour round the wall's end at z 21 or -21.
        assertEquals(53, RaidNavigation.route(level, from, to, 100_000).size());
        // A budget of 50 is too small for that detour, so no route is returned.
        assertTrue(RaidNavigation.route(level, from, to, 50).isEmpty());
        for (int z = -60; z <= 60; z++) level.setBlock(new BlockPos(5, 64, z), Blocks.WATER.defaultBlockState(), 3);
        // A water line at x 5 across z -60..60 leaves no route even with a large budget.
        assertTrue(RaidNavigation.route(level, from, to, 100_000).isEmpty());
        server.stop();
    }
}
