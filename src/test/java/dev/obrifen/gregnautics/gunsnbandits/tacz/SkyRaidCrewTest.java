/*
 * Tests sky-raid crews. Each test starts a server with NPC loadout templates, a captain skin, a
 * gun config and the outrider ship unlocked, spawns a raid on Steve, and finds the crew by their
 * HSGCompatRaider data. The server is then ticked to check the crew's names, templates, guns and
 * reserve ammo, their aiming and firing, and the distance-based swap between close and far guns.
 * Further tests cover target filtering, holding fire with an ally in line, captain-driven
 * activation, goal sets, the pillager fallback to the crossbow, and the gun policy for raider
 * versus plain NPCs.
 */
package dev.obrifen.gregnautics.gunsnbandits.tacz;

import static org.junit.jupiter.api.Assertions.*;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.StandInServer;
import dev.obrifen.gregnautics.gunsnbandits.mixin.MobAccessor;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import mod.cdv.tnpc.entity.AutoGunOperator;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.*;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Jobs 3-7: sky-raid crews armed on spawn, their gun AI, captain activation, NPC crew goals, NPC gun policy. */
class SkyRaidCrewTest {
    /**
     * Ship config body shared by the tests. It is left open after "range": so raid(String, int)
     * can append the number; raid(String, String) then closes the ship, ships and root objects
     * with the three braces it adds.
     */
    static final String GUNS = "\"captain\":\"tacz:sks_tactical\",\"crew\":[\"tacz:kar98\",\"tacz:springfield1873\"],\"crewRpgChance\":0,"
            + "\"captainClose\":\"tacz:hk_mp5a5\",\"crewClose\":[\"tacz:uzi\",\"tacz:glock_17\"],\"reserveMagazines\":8,\"range\":";

    /** A server with the NPC crew templates, a captain skin, the given config and the outrider unlocked; a raid spawned on Steve. */
    static MinecraftServer raid(String name, String config) {
        MinecraftServer server = StandInServer.start(name, folder -> {
            Path dir = Files.createDirectories(folder.resolve("config"));
            // The empty gregnautics_bandit and gregnautics_captain templates are the names the
            // first test reads back from the crew. The npc template gives a plain NPC an m1911.
            Files.writeString(dir.resolve("tacznpc_loadouts.json"), "{\"gregnautics_bandit\":{},\"gregnautics_captain\":{},\"npc\":{\"gun\":\"tacz:m1911\"}}");
            Files.writeString(dir.resolve("gregnautics_guns_n_bandits.json"), "{" + config + "}}}");
            Path skins = Files.createDirectories(folder.resolve("kubejs/assets/gregnautics/textures/entity/raiders"));
            // A blank 64x64 ARGB image serves as captain_a.png, the skin the first test expects on
            // the captain.
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("captain_a.png").toFile());
            StandInServer.unlock(folder, "outrider_t1", "minecraft:blaze_rod");
        });
        // Steve joins at the origin and gets the outrider_t1 advancement before the spawn command,
        // whose reply must name outrider_t1.
        server.runCommand("join Steve 0 64 0");
        server.runCommand("advancement grant Steve only gregnautics:hostile_skies/unlock_burner/hostile_skies/outrider_t1");
        assertTrue(server.runCommand("hostileskies spawn").contains("outrider_t1"));
        return server;
    }

    static MinecraftServer raid(String name, int range) {
        return raid(name, "\"ships\":{\"hostile_skies:outrider_t1\":{" + GUNS + range);
    }

    /** Captain, crew slot 0, crew slot 1, in spawn order. */
    static List<Mob> crew(MinecraftServer server) {
        // Searches the overworld from y -64 to 320 for mobs with HSGCompatRaider data. A pillager
        // that falls back to its crossbow loses that data, as the pillager test checks, so it
        // would drop out of this list.
        return server.overworld().getEntities(null, new AABB(-1e7, -64, -1e7, 1e7, 320, 1e7),
                e -> e instanceof Mob && GunsNBandits.data(e).contains("HSGCompatRaider")).stream().map(e -> (Mob) e).toList();
    }

    static Player steve(MinecraftServer server) { return server.getPlayerList().getPlayerByName("Steve"); }
    /**
     * Casts the item to IGun, so calling this on a stack that is not a gun throws
     * ClassCastException; the pillager test reads its crossbow by item name for this reason.
     */
    static String gun(ItemStack stack) { return ((IGun) stack.getItem()).getGunId(stack).toString(); }
    static int rounds(Mob mob) {
        ItemStack stack = mob.getMainHandItem();
        IGun gun = (IGun) stack.getItem();
        // Counts every round a gun holds: magazine, dummy reserve ammo, and one more if a bullet
        // is chambered. The tests treat 45 as the untouched kar98 rifleman over its 40 dummy
        // rounds, and 9 as the untouched springfield over its 8.
        return gun.getCurrentAmmoCount(stack) + gun.getDummyAmmoAmount(stack) + (gun.hasBulletInBarrel(stack) ? 1 : 0);
    }
    static List<Class<?>> goals(GoalSelector selector) {
        // Gives exact goal classes in the selector's order, so the list equality checks below also
        // test order and count.
        return selector.getAvailableGoals().stream().<Class<?>>map(g -> g.getGoal().getClass()).toList();
    }
    /**
     * Matches subclasses as well, unlike goals, which compares exact classes.
     */
    static boolean has(GoalSelector selector, Class<?> type) { return selector.getAvailableGoals().stream().anyMatch(g -> type.isInstance(g.getGoal())); }

    @Test
    void raidCrewsSpawnAsArmedNpcs() {
        List<Mob> crew = crew(raid("crew-armed", 64));
        assertEquals(3, crew.size());
        // Each row holds the custom name, template, held gun, alternate close gun, dummy ammo of
        // the held gun and the item kept under original, for the captain and then the two crew
        // slots. The ammo figures 80, 40 and 8 are all multiples of the configured
        // reserveMagazines of 8.
        String[][] expected = {{"Капитан рейдеров", "gregnautics_captain", "tacz:sks_tactical", "tacz:hk_mp5a5", "80", "minecraft:crossbow"},
                {"Бандит", "gregnautics_bandit", "tacz:kar98", "tacz:uzi", "40", "minecraft:crossbow"},
                {"Бандит", "gregnautics_bandit", "tacz:springfield1873", "tacz:glock_17", "8", "minecraft:iron_axe"}};
        for (int i = 0; i < 3; i++) {
            AutoGunOperator npc = (AutoGunOperator) crew.get(i);
            var data = GunsNBandits.data(npc).getCompound("HSGCompatRaider");
            ItemStack held = npc.getMainHandItem(), close = ItemStack.parseOptional(npc.registryAccess(), data.getCompound("alternate"));
            ItemStack original = ItemStack.parseOptional(npc.registryAccess(), data.getCompound("original"));
            assertArrayEquals(expected[i], new String[]{npc.getCustomName().getString(), npc.getTemplateName(), gun(held), gun(close),
                    "" + ((IGun) held.getItem()).getDummyAmmoAmount(held), original.getItem().toString()});
            // Only the captain, at index 0, carries the captain tag and the captain_a skin written
            // in raid; both crew members keep the default skin.
            assertEquals(i == 0, npc.getTags().contains("hostile_skies_captain"));
            assertEquals(i == 0 ? "gregnautics:textures/entity/raiders/captain_a.png" : AutoGunOperator.DEFAULT_SKIN, npc.getSkinTexture());
        }
    }

    @Test
    void crewAimAtSteveAndFire() {
        MinecraftServer server = raid("crew-fire", 64);
        Mob rifleman = crew(server).get(1);
        // After 40 ticks the rifleman must have picked Steve, be aiming, and have spent at least
        // one of its 45 rounds.
        StandInServer.tick(server, 40);
        assertSame(steve(server), rifleman.getTarget());
        assertTrue(IGunOperator.fromLivingEntity(rifleman).getDataHolder().isAiming);
        assertTrue(rounds(rifleman) < 45, "rounds left " + rounds(rifleman));
    }

    @Test
    void closeAndFarGunsSwapWithHysteresis() {
        MinecraftServer server = raid("crew-swap", 64);
        Mob rifleman = crew(server).get(1);
        int x = rifleman.getBlockX(), z = rifleman.getBlockZ();
        // Steve stands on a pillar under the rifleman's seat, 14, 10, 14 then 17 blocks below its feet.
        String[] guns = {"tacz:kar98", "tacz:uzi", "tacz:uzi", "tacz:kar98"};
        double[] below = {14, 10, 14, 17};
        // Worked hysteresis: at 14 blocks the far kar98 is held, at 10 it swaps to the close uzi,
        // and back at 14 it keeps the uzi. Only at 17 does it return to the kar98, so the two
        // switch distances differ and 14 lies between them.
        for (int i = 0; i < 4; i++) {
            // Flooring y puts Steve on a block top, and the stone set one block below his feet
            // gives him something to stand on.
            double y = Math.floor(rifleman.getY() - below[i]);
            server.runCommand("setblock " + x + " " + (int) (y - 1) + " " + z + " minecraft:stone");
            server.runCommand("tp Steve " + (x + 0.5) + " " + y + " " + (z + 0.5));
            StandInServer.tick(server, 21);
            assertEquals(guns[i], gun(rifleman.getMainHandItem()), "at " + rifleman.distanceTo(steve(server)));
        }
    }

    @Test
    void targetFilters() {
        MinecraftServer server = raid("crew-filters", 64);
        List<Mob> crew = crew(server);
        // Creative Steve is no target; a raider hurt by a fellow raider turns on it but does not shoot it.
        server.runCommand("gamemode creative Steve");
        StandInServer.tick(server, 5);
        server.runCommand("damage " + crew.get(1).getUUID() + " 1 by " + crew.get(2).getUUID());
        StandInServer.tick(server, 40);
        assertSame(crew.get(2), crew.get(1).getTarget());
        // Slot 1 still has all 45 rounds although it targets its ally, and slot 2 still has its
        // full 9, so neither raider fired.
        assertEquals(45, rounds(crew.get(1)));
        assertEquals(9, rounds(crew.get(2)));
    }

    @Test
    void crewHoldFireWhileAnAllyIsInTheLine() {
        MinecraftServer server = raid("crew-ally", 64);
        Mob captain = crew(server).getFirst(), rifleman = crew(server).get(1);
        // Steve stands on a block twice as far from the rifleman as the captain, on the line through the captain.
        Vec3 aim = captain.position().add(0, 0.9, 0).scale(2).subtract(rifleman.getEyePosition()), feet = aim.subtract(0, 1.08, 0);
        server.runCommand("setblock " + (int) Math.floor(feet.x) + " " + ((int) Math.floor(feet.y) - 1) + " " + (int) Math.floor(feet.z) + " minecraft:stone");
        server.runCommand("tp Steve " + feet.x + " " + Math.floor(feet.y) + " " + feet.z);
        // One tick is enough for Steve to become the target, yet after 20 more ticks the rifleman
        // still holds all 45 rounds.
        server.tickServer();
        assertSame(steve(server), rifleman.getTarget());
        StandInServer.tick(server, 20);
        assertEquals(45, rounds(rifleman));
    }

    @Test
    void captainActivatesTheRaidWithinItsRange() {
        MinecraftServer server = raid("captain", 32);
        StandInServer.tick(server, 20);
        // With Steve at the origin and a range of 32, the raid is still approaching after 20
        // ticks. Teleporting him under the captain at y 64 must engage it within 10 ticks.
        assertTrue(server.runCommand("hostileskies list").contains("APPROACHING"));
        Mob captain = crew(server).getFirst();
        server.runCommand("tp Steve " + captain.getX() + " 64 " + captain.getZ());
        StandInServer.tick(server, 10);
        assertTrue(server.runCommand("hostileskies list").contains("ENGAGED"));
    }

    @Test
    void npcCrewGoals() {
        MinecraftServer server = raid("crew-goals", 32);
        List<Mob> crew = crew(server);
        StandInServer.tick(server, 5);
        MobAccessor captain = (MobAccessor) crew.getFirst(), member = (MobAccessor) crew.get(1);
        // The captain gets only float and look goals and has no target goals. Below, it stays
        // without a target even with Steve underneath. Other crew also stroll, run RaiderGunGoal,
        // and take the hurt-by and crew-player target goals in that order.
        assertEquals(List.of(FloatGoal.class, LookAtPlayerGoal.class), goals(captain.hsg$getGoals()));
        assertEquals(List.of(), goals(captain.hsg$getTargets()));
        for (Class<?> type : List.of(FloatGoal.class, LookAtPlayerGoal.class, WaterAvoidingRandomStrollGoal.class, RaiderGunGoal.class))
            assertTrue(has(member.hsg$getGoals(), type), type.getName());
        assertEquals(List.of(HurtByTargetGoal.class, CrewPlayerTargetGoal.class), goals(member.hsg$getTargets()));
        // Steve is beyond the loadout range of 32 until he walks under the ship.
        assertNull(crew.get(1).getTarget());
        server.runCommand("tp Steve " + crew.get(1).getX() + " 64 " + crew.get(1).getZ());
        // Two ticks after the teleport are enough for the crew member to target Steve.
        StandInServer.tick(server, 2);
        assertSame(steve(server), crew.get(1).getTarget());
        assertNull(crew.getFirst().getTarget());
    }

    @Test
    void pillagerCrewAreArmedAndGetTheirCrossbowBackWhenOutOfAmmo() {
        // With npcCrewEnabled false the crew spawn as pillagers. With reserveMagazines 0 their
        // guns carry no dummy reserve, so the springfield runs dry quickly.
        MinecraftServer server = raid("crew-pillagers", "\"npcCrewEnabled\":false,\"ships\":{\"hostile_skies:outrider_t1\":{"
                + "\"captain\":\"tacz:sks_tactical\",\"crew\":[\"tacz:springfield1873\"],\"reserveMagazines\":0,\"crewRpgChance\":0,\"range\":64");
        List<Mob> crew = crew(server);
        Pillager pillager = (Pillager) crew.get(1);
        assertEquals("tacz:sks_tactical", gun(crew.getFirst().getMainHandItem()));
        assertEquals("tacz:springfield1873", gun(pillager.getMainHandItem()));
        server.runCommand("tp Steve " + pillager.getX() + " 64 " + pillager.getZ());
        // Ticks at most 60 times and stops as soon as the main hand holds anything but a gun.
        for (int t = 0; t < 60 && pillager.getMainHandItem().getItem() instanceof IGun; t++) server.tickServer();
        assertEquals("minecraft:crossbow", pillager.getMainHandItem().getItem().toString());
        GoalSelector goals = ((MobAccessor) pillager).hsg$getGoals();
        // After the fallback, the vanilla crossbow goal replaces RaiderGunGoal and the raider data
        // is gone.
        assertTrue(has(goals, RangedCrossbowAttackGoal.class) && !has(goals, RaiderGunGoal.class));
        assertFalse(GunsNBandits.data(pillager).contains("HSGCompatRaider"));
    }

    @Test
    void raiderNpcsCountAmmoAndShootInsteadOfStriking() {
        // No raid here. The test places three m1911 NPCs, built from the npc template, 100 blocks
        // apart, each beside one of the players P0 to P2.
        MinecraftServer server = StandInServer.start("npc-policy", folder -> {
            Files.createDirectories(folder.resolve("config"));
            Files.writeString(folder.resolve("config/tacznpc_loadouts.json"), "{\"npc\":{\"gun\":\"tacz:m1911\"}}");
        });
        // The first two NPCs are marked as sky raider and land raider by storing their own UUID
        // under that tag; the third stays plain.
        String[] marks = {"HSGCompatRaider", "GNLandRaid", null};
        AutoGunOperator[] npcs = new AutoGunOperator[3];
        for (int i = 0; i < 3; i++) {
            server.runCommand("join P" + i + " " + 100 * i + " 64 0");
            npcs[i] = AutoGunOperator.create(server.overworld(), "npc");
            npcs[i].moveTo(100 * i + 1.5, 64, 0, 0, 0);
            server.overworld().addFreshEntity(npcs[i]);
            if (marks[i] != null) GunsNBandits.data(npcs[i]).putUUID(marks[i], npcs[i].getUUID());
        }
        StandInServer.tick(server, 1);
        // Each player hurts its own NPC so that the NPC turns on that player.
        for (int i = 0; i < 3; i++) server.runCommand("damage " + npcs[i].getUUID() + " 1 by P" + i);
        StandInServer.tick(server, 20);
        // Raiders spend rounds from a full 7 + 3 x 7; the plain NPC keeps its magazine topped up and clubs its target.
        assertTrue(rounds(npcs[0]) < 28 && rounds(npcs[1]) < 28, rounds(npcs[0]) + " " + rounds(npcs[1]));
        assertEquals(28, rounds(npcs[2]));
        // P2 losing health from 20 confirms that the plain NPC struck him.
        assertTrue(server.getPlayerList().getPlayerByName("P2").getHealth() < 20);
    }
}
