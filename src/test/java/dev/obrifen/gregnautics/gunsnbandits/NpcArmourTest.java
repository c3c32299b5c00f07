/*
 * Tests NPC armour on TaCZ operators: drops on death, the visibility table that decides which worn
 * items get drawn, a walk animation measured relative to a moving ship, and rejection of bad
 * policy files. crew starts a server whose karve crew wear four steel pieces and spawns a raid
 * against Steve. policy writes and loads the armour file in the working directory, drops collects
 * item entities and discards them, and render records what the renderer drew. After each test,
 * reset deletes the policy file, reloads the defaults and stops the server, because
 * NpcArmor.config is static.
 */
package dev.obrifen.gregnautics.gunsnbandits;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.leo.sableplayerragdoll.mob.MobRagdollAssembly;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import mod.cdv.tnpc.client.FakePlayer;
import mod.cdv.tnpc.client.FakePlayerPlayerAnimatorEvent;
import mod.cdv.tnpc.client.render.AutoGunOperatorRenderer;
import mod.cdv.tnpc.entity.AutoGunOperator;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: TaCZ NPC rendering and walk animation (client), armour drops on death. */
class NpcArmourTest {
    /**
     * The four steel ids in head, chest, legs and feet order; the whole string is also searched to
     * check each dropped item's id.
     */
    private static final String STEEL = "[\"tfc:metal/helmet/steel\",\"tfc:metal/chestplate/steel\",\"tfc:metal/greaves/steel\",\"tfc:metal/boots/steel\"]";
    /**
     * A box spanning -3.0E7 to 3.0E7 across and -4096 to 4096 in height, so entity searches find
     * everything wherever the ship is.
     */
    private static final AABB ALL = new AABB(-3.0E7, -4096, -3.0E7, 3.0E7, 4096, 3.0E7);
    private MinecraftServer server;

    /** A karve raid against Steve whose crew wear steel armour (user config); returns the crew. */
    private List<AutoGunOperator> crew(String name) {
        server = StandInServer.start(name, folder -> {
            Files.createDirectories(folder.resolve("config"));
            // Both loadout templates are present so bandit and captain crews can install; the ship
            // entry gives karve crews the steel set.
            Files.writeString(folder.resolve("config/tacznpc_loadouts.json"), "{\"gregnautics_bandit\": {}, \"gregnautics_captain\": {}}");
            Files.writeString(folder.resolve("config/gregnautics_guns_n_bandits.json"),
                    "{\"ships\": {\"hostile_skies:karve_t1\": {\"crewArmor\": " + STEEL + ", \"crewRpgChance\": 0}}}");
            StandInServer.unlock(folder, "karve_t1", "minecraft:stick");
        });
        server.runCommand("/join Steve 0 64 0");
        server.runCommand("/advancement grant Steve only gregnautics:hostile_skies/unlock_burner/hostile_skies/karve_t1");
        // The spawn must succeed here, otherwise the crew list below would be empty and a test
        // would fail at get(0) with an unclear error.
        assertTrue(server.runCommand("/hostileskies spawn").startsWith("Sky raid spawned"));
        // Filtering on a non-empty head slot keeps only the armoured operators.
        return server.overworld().getEntitiesOfClass(AutoGunOperator.class, ALL, npc -> !npc.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
    }

    /** Writes the armour policy file the mod reads (relative to the working directory) and loads it. */
    private static void policy(String json) throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/gregnautics-npc-armor.json"), json);
        NpcArmor.load();
    }

    /** The items dropped since the last call (picked up here). */
    private List<ItemStack> drops() {
        List<ItemEntity> items = server.overworld().getEntitiesOfClass(ItemEntity.class, ALL, e -> true);
        // Each item entity is discarded once read, so the next call returns only items dropped in
        // between.
        items.forEach(Entity::discard);
        return items.stream().map(ItemEntity::getItem).toList();
    }

    private static List<String> render(AutoGunOperator npc) {
        MultiBufferSource.Recording buffers = new MultiBufferSource.Recording();
        // The recording buffer keeps one string per drawn element, such as "item: head=<id>",
        // which the tests count and match.
        new AutoGunOperatorRenderer().render(npc, 0, 1, new PoseStack(), buffers, 0xF000F0);
        return buffers.drawn();
    }

    @AfterEach
    void reset() throws Exception {
        Files.deleteIfExists(Path.of("config/gregnautics-npc-armor.json"));
        NpcArmor.load();
        // The server is null when a test never called crew, as in the policy-only test.
        if (server != null) server.stop();
    }

    @Test
    void job12PlayerKillDropsWornCopiesOfTheArmour() throws Exception {
        // Drops are certain, and each dropped piece keeps 10 % to 30 % of its durability.
        policy("{\"dropChance\": 1, \"minRemainingDurability\": 0.1, \"maxRemainingDurability\": 0.3}");
        List<AutoGunOperator> crew = crew("armour-drops");
        AutoGunOperator bandit = crew.get(0);
        // Damage attributed to Steve makes this a player kill.
        server.runCommand("/damage " + bandit.getUUID() + " 1000 by Steve");
        List<ItemStack> drops = drops();
        assertEquals(4, drops.size(), drops.toString());
        for (ItemStack stack : drops) {
            int left = stack.getMaxDamage() - stack.getDamageValue();
            // The lower bound is truncated like the int cast: with a maximum of 250, between 25
            // and 75 points must remain.
            assertTrue(left >= (int) (stack.getMaxDamage() * 0.1) && left <= stack.getMaxDamage() * 0.3, stack.toString());
            assertTrue(STEEL.contains("\"" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "\""), stack.toString());
        }
        // Once the pieces drop, the corpse's four armour slots are empty.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            assertTrue(bandit.getItemBySlot(slot).isEmpty());
        // A /kill has no player as killer, so this crew member drops nothing.
        server.runCommand("/kill " + crew.get(1).getUUID());
        assertEquals(List.of(), drops());
    }

    @Test
    void armourDropRulesForOtherKillsMobsAndPolicies() throws Exception {
        policy("{\"dropChance\": 1}");
        crew("armour-drop-rules");
        ServerLevel level = server.overworld();
        // A vanilla chance that always drops: a TaCZ NPC killed by no player drops nothing, a pillager its helmet whole.
        for (Mob mob : new Mob[]{AutoGunOperator.create(level, "gregnautics_bandit"), EntityType.PILLAGER.create(level)}) {
            mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tfc:metal/helmet/steel"))));
            // A chance of 2.0 is above 1, which makes the vanilla roll for the head slot certain.
            mob.setDropChance(EquipmentSlot.HEAD, 2.0F);
            mob.moveTo(0, 64, 8);
            level.addFreshEntity(mob);
            server.runCommand("/kill " + mob.getUUID());
        }
        List<ItemStack> drops = drops();
        assertEquals(1, drops.size());
        // Damage 0 shows the single drop is the pillager's helmet, dropped whole rather than as a
        // worn copy.
        assertEquals(0, drops.get(0).getDamageValue());
        // A player kill with the vanilla chance guaranteed still drops each piece once; a vanishing-cursed one not at all.
        AutoGunOperator[] crew = level.getEntitiesOfClass(AutoGunOperator.class, ALL, npc -> !npc.getItemBySlot(EquipmentSlot.HEAD).isEmpty()).toArray(AutoGunOperator[]::new);
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            crew[0].setDropChance(slot, 2.0F);
        // The vanishing curse goes only on the head piece, so the other three pieces still drop.
        crew[0].getItemBySlot(EquipmentSlot.HEAD).set(DataComponents.ENCHANTMENTS, ItemEnchantments.of(Map.of(ResourceLocation.parse("vanishing_curse"), 1)));
        server.runCommand("/damage " + crew[0].getUUID() + " 1000 by Steve");
        assertEquals(3, drops().size());
        // The cursed helmet is neither dropped nor taken off the body.
        assertFalse(crew[0].getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        // Drops switched off: a player kill drops nothing.
        policy("{\"dropChance\": 1, \"dropsEnabled\": false}");
        // policy reloads mid-test, so the second crew member is judged under the new file while
        // the server keeps running.
        server.runCommand("/damage " + crew[1].getUUID() + " 1000 by Steve");
        assertEquals(List.of(), drops());
    }

    @Test
    void job11ArmourIsDrawnByTheVisibilityTable() throws Exception {
        // The helmet is listed visible and the boots hidden, and the other pieces follow the
        // default, giving three draws that include the helmet and the main-hand item.
        policy("{\"visibility\": {\"tfc:metal/helmet/steel\": true, \"tfc:metal/boots/steel\": false}}");
        AutoGunOperator bandit = crew("npc-render").get(0);
        List<String> drawn = render(bandit);
        assertTrue(drawn.contains("item: head=tfc:metal/helmet/steel"), drawn.toString());
        assertTrue(drawn.stream().anyMatch(d -> d.startsWith("item: mainhand=")));
        assertEquals(3, drawn.size(), drawn.toString());
        // Hiding a piece only affects drawing; the chestplate is still equipped.
        assertFalse(bandit.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        // With defaultVisible true every unlisted piece is drawn: chest and legs join the earlier
        // three draws for five, and the boots stay hidden.
        policy("{\"defaultVisible\": true, \"visibility\": {\"tfc:metal/boots/steel\": false}}");
        assertEquals(5, render(bandit).size(), render(bandit).toString());
        assertFalse(render(bandit).contains("item: feet=tfc:metal/boots/steel"));
        // The ragdoll source: invisible with AI off, not drawn at all.
        MobRagdollAssembly.assemble(bandit);
        assertEquals(List.of(), render(bandit));
    }

    @Test
    void walkingIsMeasuredInTheFrameOfTheShip() {
        AutoGunOperator bandit = crew("npc-walk").get(0);
        // Dismounting lets setPos place the bandit directly each tick.
        bandit.stopRiding();
        SubLevel ship = ((EntityMovementExtension) bandit).sable$getTrackingSubLevel();
        // The bandit's position in ship coordinates, which changes only when the bandit walks,
        // while the ship's pose changes every tick.
        Vec3 local = ship.logicalPose().transformPositionInverse(bandit.position());
        float[] speeds = new float[3];
        for (int tick = 0; tick < 61; tick++) {
            // The ship drifts and turns every tick; the bandit stands, then walks 0.1 a tick, then is teleported 3 blocks.
            Pose3d pose = ship.logicalPose();
            ship.setPose(new Pose3d(new Vector3d(pose.position()).add(0.3, 0.05, -0.2), new Quaterniond(pose.orientation()).rotateY(0.03), pose.rotationPoint()));
            // Ticks 0 to 29 keep the local position fixed, ticks 30 to 59 add 0.1 each, and tick
            // 60 adds 3.
            if (tick >= 30) local = local.add(tick == 60 ? 3 : 0.1, 0, 0);
            Vec3 world = ship.logicalPose().transformPosition(local);
            bandit.setPos(world.x, world.y, world.z);
            FakePlayerPlayerAnimatorEvent.animateTick(bandit);
            // Samples are taken at tick 29 (standing), 59 (after thirty steps) and 60 (the jump);
            // tick - 58 maps 59 and 60 to slots 1 and 2.
            if (tick == 29 || tick == 59 || tick == 60) speeds[tick == 29 ? 0 : tick - 58] = FakePlayer.of(bandit).walkAnimation.speed();
        }
        // A speed of zero while standing shows the ship's drift and turn are not counted as
        // walking.
        assertEquals(0, speeds[0], 1e-4);
        assertEquals(0.4, speeds[1], 1e-3);
        // The animation eases toward its target by 0.4 a tick: a target of 0 takes it from 0.4 to 0.24.
        assertEquals(0.24, speeds[2], 1e-3);
    }

    @Test
    void invalidPoliciesKeepTheLastGoodOneAndTheDamageIsClamped() throws Exception {
        // A valid baseline with drop chance 0.5, whose instance must survive every bad file below.
        policy("{\"dropChance\": 0.5}");
        NpcArmorPolicy good = NpcArmor.config;
        // Each bad file is rejected: a minimum of 0, a maximum of 1, a NaN chance, a minimum above
        // the maximum, a null visibility value, an id with a space and capitals, and a JSON null
        // document.
        for (String bad : List.of("{\"minRemainingDurability\": 0}", "{\"maxRemainingDurability\": 1}", "{\"dropChance\": NaN}",
                "{\"minRemainingDurability\": 0.5, \"maxRemainingDurability\": 0.4}", "{\"visibility\": {\"a:b\": null}}",
                "{\"visibility\": {\"Bad Id\": true}}", "null")) {
            policy(bad);
            assertSame(good, NpcArmor.config, bad);
        }
        // 10..30 % left of 100: a middle roll keeps 20; too little to keep a point keeps 1; worn items stay worn.
        assertEquals(80, good.damage(100, 0, 0.5));
        assertEquals(1, good.damage(2, 0, 0));
        // With 95 damage already taken, only 5 points remain, which is below the 20 a middle roll
        // would keep, so the existing 95 is returned.
        assertEquals(95, good.damage(100, 95, 0.5));
        // An item whose maximum durability is 1 gives -1 instead of a damage value.
        assertEquals(-1, good.damage(1, 0, 0.5));
    }
}
