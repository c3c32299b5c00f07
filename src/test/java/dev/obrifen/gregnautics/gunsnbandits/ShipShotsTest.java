/*
 * Checks TaCZ gunfire against Sable ships on servers started by StandInServer: a raider aiming
 * from a turned ship, bullets stopped by ship blocks or hitting players on a moved, turned deck,
 * ragdoll hits, aim angles for seated raiders, block ray traces and entity hit tests. ship()
 * builds stone ships from box() block lists and poses them so a fixed plot point lands at a chosen
 * world spot. fire() turns Steve toward a target, shoots one round and returns the victim's
 * health. The ship-shot and ray-trace checks run with tacztweaks marked absent and then present,
 * and a finally block resets it to absent.
 */
package dev.obrifen.gregnautics.gunsnbandits;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.AllEntityTypes;
import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.EntityUtil;
import com.tacz.guns.util.block.BlockRayTrace;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import me.muksc.tacztweaks.feature.raytracer.BulletRayTracer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.fml.ModList;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Jobs 8-10: raiders aiming from ships, bullets against ships and what they carry, bullets on ragdolls. */
class ShipShotsTest {
    /**
     * Entity search box reaching 2,000,000 blocks each way and the full build height from -64 to
     * 320, so it covers every position these tests use.
     */
    private static final AABB ALL = new AABB(-2e6, -64, -2e6, 2e6, 320, 2e6);

    /**
     * The karve_t1 unlock advancement is always written; a null config writes no config file.
     */
    private static MinecraftServer start(String name, String config) {
        return StandInServer.start(name, folder -> {
            StandInServer.unlock(folder, "karve_t1", "minecraft:stick");
            // Files.createDirectories returns the config folder, so the JSON is written inside it.
            if (config != null) Files.writeString(Files.createDirectories(folder.resolve("config")).resolve("gregnautics_guns_n_bandits.json"), config);
        });
    }

    /** Stone blocks (offsets from the plot origin) as a ship whose point (1.5, 1, 1.5) is at `at`, turned by `turn`. */
    private static SubLevel ship(ServerLevel level, Vec3 at, Quaterniond turn, List<BlockPos> blocks) {
        // The new sub-level comes from the level's own container, so it ticks with the level that
        // owns it.
        SubLevel sub = SubLevelContainer.getContainer(level).allocateSubLevel();
        // Block lists are offsets from this plot origin, so callers never need to know where the
        // plot was allocated.
        BlockPos o = sub.getPlot().getOrigin();
        blocks.forEach(b -> sub.getPlot().setBlock(o.offset(b), Blocks.STONE.defaultBlockState()));
        // The rotation point origin + (1.5, 1, 1.5) is the centre of the top face of block offset
        // (1, 0, 1). That point is placed at `at`, and every other block turns about it.
        sub.setPose(new Pose3d(new Vector3d(at.x, at.y, at.z), turn, new Vector3d(o.getX() + 1.5, o.getY() + 1, o.getZ() + 1.5)));
        return sub;
    }

    /**
     * Lists the blocks of a wall or floor three blocks wide in x.
     */
    private static List<BlockPos> box(int dy, int z0, int dz) {
        List<BlockPos> blocks = new ArrayList<>();
        // Index i steps x fastest (i % 3, 0..2), then y (i / 3 % dy), then z from z0. For example,
        // box(3, 1, 1) is a 3×3 wall of nine blocks at z 1, and box(1, 0, 3) is a 3×3 floor of
        // nine blocks at y 0.
        for (int i = 0; i < 3 * dy * dz; i++) blocks.add(new BlockPos(i % 3, i / 3 % dy, z0 + i / 3 / dy));
        return blocks;
    }

    /** Steve at `from` fires one m1911 round (damage 6) at `target`; `victim`'s health 5 ticks later. */
    private static float fire(MinecraftServer server, Vec3 from, Vec3 target, String victim) {
        // Aim is taken from the eye, 1.52 above the feet; for a shot from (10, 64, 0) at (30,
        // 64.8, 0), d is (20, -0.72, 0).
        Vec3 d = target.subtract(from.add(0, 1.52, 0));
        // In Minecraft yaw 0 faces +z and grows toward -x, hence atan2(-dx, dz); pitch is positive
        // when looking down, hence the minus. The example gives yaw -90, facing +x, and pitch
        // about 2.06, slightly down.
        server.runCommand(String.format(Locale.ROOT, "/tp Steve %f %f %f %f %f", from.x, from.y, from.z,
                Math.toDegrees(Math.atan2(-d.x, d.z)), -Math.toDegrees(Math.atan2(d.y, d.horizontalDistance()))));
        // The exact command reply is asserted, so a shot that fails to fire stops the test here
        // instead of showing up as unchanged health.
        assertEquals("Steve fired tacz:m1911: SUCCESS", server.runCommand("/shoot Steve tacz:m1911"));
        StandInServer.tick(server, 5);
        // getPlayerByName returns null for a name that has not joined, so victim must be a joined
        // player.
        return server.getPlayerList().getPlayerByName(victim).getHealth();
    }

    @Test
    void aRaiderOnATurnedShipShootsTowardThePlayer() {
        MinecraftServer server = start("ship-aim", null);
        server.runCommand("/join Steve 0 64 0");
        server.runCommand("/advancement grant Steve only gregnautics:hostile_skies/unlock_burner/hostile_skies/karve_t1");
        assertTrue(server.runCommand("/hostileskies spawn").startsWith("Sky raid spawned"));
        // Takes the first sub-level the container returns as the raid ship.
        SubLevel ship = SubLevelContainer.getContainer(server.overworld()).getAllSubLevels().iterator().next();
        Pose3d pose = ship.logicalPose();
        // Only the rotation changes; position and rotation point are kept, so the ship turns in
        // place about its own pivot.
        ship.setPose(new Pose3d(pose.position(), new Quaterniond().rotateY(Math.PI / 2), pose.rotationPoint()));
        // Captains are left out by their tag; getFirst throws if no other crew mob exists.
        Mob crew = server.overworld().getEntitiesOfClass(Mob.class, ALL, m -> !m.getTags().contains("hostile_skies_captain")).getFirst();
        server.runCommand("/tp Steve " + (crew.getX() + 8) + " " + crew.getY() + " " + crew.getZ());
        for (int tick = 0; tick < 60; tick++) {
            server.tickServer();
            for (EntityKineticBullet bullet : server.overworld().getEntitiesOfClass(EntityKineticBullet.class, ALL, b -> b.getOwner() instanceof Mob)) {
                // The aim check uses a point 1.1 above Steve's feet.
                Vec3 toSteve = server.getPlayerList().getPlayerByName("Steve").position().add(0, 1.1, 0).subtract(bullet.position());
                // cos 10° is about 0.985, so the bullet's flight direction must lie within 10
                // degrees of the line from the bullet to that point.
                assertTrue(bullet.getDeltaMovement().normalize().dot(toSteve.normalize()) > Math.cos(Math.toRadians(10)));
                // Only the first mob bullet seen is checked; returning here ends the test as a
                // pass.
                return;
            }
        }
        // Reached only if no mob-owned bullet appeared within 60 ticks.
        fail("no raider shot");
    }

    /** Steve shoots at Alex through a ship's wall, then beside it, then at Bob's head and body on a moved, turned ship: health left. */
    private static float[] shots(String config) {
        MinecraftServer server = start("ship-shots", config);
        // The wall stands across x 19.5..20.5, z -1.5..1.5, y 64..67; nothing is there in world blocks.
        ship(server.overworld(), new Vec3(20, 65, 0), new Quaterniond().rotateY(Math.PI / 2), box(3, 1, 1));
        // A 3×3 floor given the same quarter turn, with its plot point (1.5, 1, 1.5) at world (0,
        // 70, 20).
        SubLevel deck = ship(server.overworld(), new Vec3(0, 70, 20), new Quaterniond().rotateY(Math.PI / 2), box(1, 0, 3));
        // Bob's spot is in plot coordinates, one block along local +x from the pivot. The quarter
        // turn maps local +x to world -z, so his feet land at world (0, 70, 19).
        Vec3 bob = Vec3.atLowerCornerOf(deck.getPlot().getOrigin()).add(2.5, 1, 1.5);
        server.runCommand("/join Steve 10 64 0");
        server.runCommand("/join Alex 30 64 0");
        // Bob joins at plot coordinates, so he stands on the deck blocks themselves and moves with
        // the ship's pose.
        server.runCommand("/join Bob " + bob.x + " " + bob.y + " " + bob.z);
        // Bob's feet are at world (0, 70, 19).
        float[] left = {fire(server, new Vec3(10, 64, 0), new Vec3(30, 64.8, 0), "Alex"), fire(server, new Vec3(10, 64, 4), new Vec3(30, 64.8, 0), "Alex"),
                fire(server, new Vec3(0, 64, 9), new Vec3(0, 71.62, 19), "Bob"), fire(server, new Vec3(0, 64, 9), new Vec3(0, 70.9, 19), "Bob")};
        // left holds four health values. First is Alex after the shot through the wall. Second is
        // Alex after the shot from z 4, which crosses x 20 at z 2, outside the wall's z range of
        // ±1.5. Third is Bob after the shot at head height, y 71.62, and fourth is Bob after the
        // shot at body height, y 70.9.
        server.stop();
        return left;
    }

    /**
     * Runs shots(config) with tacztweaks absent and then present, and expects the same health
     * array both times.
     */
    private static void assertShots(float[] expected, String config) {
        for (boolean tweaks : new boolean[]{false, true}) {
            ModList.setLoaded("tacztweaks", tweaks);
            try {
                assertArrayEquals(expected, shots(config), "tacztweaks " + tweaks);
            } finally {
                // Reset even when the assertion fails, so later tests start with tacztweaks
                // absent.
                ModList.setLoaded("tacztweaks", false);
            }
        }
    }

    @Test
    void bulletsStopAtShipBlocksAndHitPlayersOnMovedShips() {
        // Alex keeps 20 behind the wall, then drops to 14 from one 6-damage round beside it. Bob
        // drops to 8 from the head shot, a loss of 12 or twice the body round, then to 2 from the
        // body shot.
        assertShots(new float[]{20, 14, 8, 2}, null);
    }

    /** A pillager 10 blocks in front of Steve is ragdolled and shot; returns it. */
    private static Mob shotRagdoll(MinecraftServer server) {
        Mob mob = EntityType.PILLAGER.create(server.overworld());
        // The pillager stands 10 blocks along +z from Steve, who joins at the origin.
        mob.moveTo(0, 64, 10);
        server.overworld().addFreshEntity(mob);
        server.runCommand("/join Steve 0 64 0");
        assertTrue(server.runCommand("/ragdoll " + mob.getUUID()).startsWith("Ragdolled pillager"));
        // The shot is almost level, from eye height 65.52 toward y 65.5. Steve is passed as victim
        // only because fire() needs one, and the returned health is ignored.
        fire(server, new Vec3(0, 64, 0), new Vec3(0, 65.5, 10), "Steve");
        return mob;
    }

    @Test
    void aRagdollHitHurtsItsMobButTheShootersOwnRagdollIsABlock() {
        MinecraftServer server = start("ragdoll-hits", null);
        Mob mob = shotRagdoll(server);
        // The ragdolled mob takes exactly one round's 6 damage.
        assertEquals(mob.getMaxHealth() - 6, mob.getHealth());
        server.runCommand("/ragdoll Steve");
        // Ragdolled Steve fires at (0, 60, 0), straight down past his own feet, and keeps full
        // health 20, so his own ragdoll does not pass the hit on to him.
        assertEquals(20, fire(server, new Vec3(0, 64, 0), new Vec3(0, 60, 0), "Steve"));
        server.stop();
    }

    @Test
    void switchedOffOrWithoutTheRagdollModShotsAreOrdinary() {
        // With physics hits off, the wall no longer stops the round, so Alex falls to 14 and then
        // 8. Bob, on the moved and turned deck, is never hit and keeps 20.
        assertShots(new float[]{14, 8, 20, 20}, "{\"taczPhysicsHitsEnabled\": false}");
        Mob mob = shotRagdoll(start("ragdoll-off", "{\"taczRagdollHitsEnabled\": false}"));
        // With ragdoll hits switched off in config, the shot pillager keeps full health.
        assertEquals(mob.getMaxHealth(), mob.getHealth());
        // Marking sable_player_ragdoll absent must give the same result.
        ModList.setLoaded("sable_player_ragdoll", false);
        try {
            mob = shotRagdoll(start("ragdoll-absent", null));
            assertEquals(mob.getMaxHealth(), mob.getHealth());
        } finally {
            // Restores the mod as present for later tests.
            ModList.setLoaded("sable_player_ragdoll", true);
        }
    }

    private static Vec3 shot(Mob shooter, float pitch, float yaw, float roll) {
        // The bullet is never added to the level; only its launch motion is read.
        var bullet = new EntityKineticBullet(shooter.level(), shooter, ResourceLocation.parse("tacz:m1911"), 1);
        // Launches at velocity 1 with inaccuracy 0, so the returned motion is the bare launch
        // direction.
        bullet.shootFromRotation(shooter, pitch, yaw, roll, 1, 0);
        return bullet.getDeltaMovement();
    }

    @Test
    void worldAnglesAreTurnedIntoTheShipFrameForSeatedRaiders() {
        MinecraftServer server = start("aim-rules", null);
        ServerLevel level = server.overworld();
        // The ship has no blocks, because only its pose matters here: turned about Y, then tilted
        // about X.
        SubLevel ship = ship(level, new Vec3(0, 80, 0), new Quaterniond().rotateY(0.7).rotateX(0.3), List.of());
        Mob raider = EntityType.PILLAGER.create(level);
        raider.moveTo(0, 81, 0);
        var seat = AllEntityTypes.SEAT.create(level);
        seat.moveTo(0, 80.5, 0);
        ((EntityMovementExtension) seat).sable$setTrackingSubLevel(ship);
        level.addFreshEntity(raider);
        level.addFreshEntity(seat);
        // The seat was bound to the ship before the raider mounts it, so the raider counts as
        // seated on the turned, tilted ship.
        raider.startRiding(seat);
        double p = Math.toRadians(25), y = Math.toRadians(-130);
        // Unit direction for pitch 25 and yaw -130 in Minecraft's convention: x =
        // -sin(yaw)·cos(pitch), y = -sin(pitch), z = cos(yaw)·cos(pitch).
        Vec3 world = new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        // An untagged seated pillager does not shoot along these world angles: a dot product below
        // 0.95 means more than about 18 degrees off.
        assertTrue(shot(raider, 25, -130, 0).dot(world) < 0.95);
        raider.getPersistentData().putBoolean("HSGCompatRaider", true);
        // With the HSGCompatRaider flag, the same angles give the world direction to within 1e-5.
        assertTrue(shot(raider, 25, -130, 0).distanceTo(world) < 1e-5);
        // Passing 1 as the third angle breaks the match again, so only the zero case must equal
        // the world direction.
        assertTrue(shot(raider, 25, -130, 1).dot(world) < 0.95);
    }

    private static BlockHitResult trace(ServerLevel level, Vec3 from, Vec3 to, boolean tweaks) {
        // Rays collide with block collision shapes and ignore fluids.
        var clip = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
        // tweaks chooses tacztweaks' BulletRayTracer over TaCZ's BlockRayTrace; the ray-rule test
        // expects both to give the same answers.
        return tweaks ? BulletRayTracer.performRayTrace(level, clip) : BlockRayTrace.rayTraceBlocks(level, clip);
    }

    @Test
    void theNearestHitWinsAndOnlyTheShipsOwnBlocksCount() {
        MinecraftServer server = start("ray-rules", null);
        ServerLevel level = server.overworld();
        // A ship block at world x 0..1, y 70..71, z 0..1; below it the ship frame reaches the world ground beside the plot.
        SubLevel ship = ship(level, new Vec3(0.5, 71, 0.5), new Quaterniond(), List.of(new BlockPos(1, 0, 1)));
        // This ray rises from y 69.5 to 70.2 over x -5..5, so across the block's x 0..1 it runs at
        // y 69.85..69.92, just under the block. Nothing else in the ship frame may stop it.
        assertEquals(HitResult.Type.MISS, trace(level, new Vec3(-5, 69.5, 0.5), new Vec3(5, 70.2, 0.5), false).getType());
        // A ray straight up through the block hits its underside at y 70.
        assertEquals(new Vec3(0.5, 70, 0.5), trace(level, new Vec3(0.5, 65, 0.5), new Vec3(0.5, 73, 0.5), false).getLocation());
        // Places a world stone at x 3..4 on the same line as the ship block, flag 3 as in
        // setBlock's usual update flags.
        level.setBlock(new BlockPos(3, 70, 0), Blocks.STONE.defaultBlockState(), 3);
        try {
            for (boolean tweaks : new boolean[]{false, true}) {
                ModList.setLoaded("tacztweaks", tweaks);
                BlockHitResult onShip = trace(level, new Vec3(-5, 70.5, 0.5), new Vec3(5, 70.5, 0.5), tweaks);
                // Going +x, the ship block's face at x 0 is nearest. The location is given in
                // world space.
                assertEquals(new Vec3(0, 70.5, 0.5), onShip.getLocation());
                // The block position is the plot position of offset (1, 0, 1), not a world
                // position.
                assertEquals(ship.getPlot().getOrigin().offset(1, 0, 1), onShip.getBlockPos());
                BlockHitResult inWorld = trace(level, new Vec3(5, 70.5, 0.5), new Vec3(-5, 70.5, 0.5), tweaks);
                // Going -x, the world stone's face at x 4 is reached before the ship block, so the
                // world block wins.
                assertEquals(new BlockPos(3, 70, 0), inWorld.getBlockPos());
            }
        } finally {
            // Leaves tacztweaks absent for later tests, even after a failed assertion.
            ModList.setLoaded("tacztweaks", false);
        }
    }

    @Test
    void shipBorneTargetsAreTestedInTheShipFrameWhereTheyAreNow() {
        MinecraftServer server = start("hit-rules", null);
        SubLevel deck = ship(server.overworld(), new Vec3(0, 70, 20), new Quaterniond().rotateY(Math.PI / 2), box(1, 0, 3));
        Vec3 bob = Vec3.atLowerCornerOf(deck.getPlot().getOrigin()).add(2.5, 1, 1.5);
        server.runCommand("/join Steve 0 64 9");
        server.runCommand("/join Bob " + bob.x + " " + bob.y + " " + bob.z);
        server.runCommand("/join Alex 30 64 0");
        var players = server.getPlayerList();
        Player target = players.getPlayerByName("Bob"), alex = players.getPlayerByName("Alex");
        // The bullet is only passed to getHitResult and never spawned.
        var bullet = new EntityKineticBullet(server.overworld(), players.getPlayerByName("Steve"), ResourceLocation.parse("tacz:m1911"), 6);
        // Bob's feet are at world (0, 70, 19); shots along x at heights above them.
        for (double[] shot : new double[][]{{1.75, 1}, {1.4, 1}, {1.34, 0}, {0.5, 0}, {2.5, -1}}) {
            // Each row is {height above Bob's feet, expected}, where 1 is a head shot, 0 a body
            // hit and -1 a miss. The ray runs along x from -3 to 3 at z 19.
            var hit = EntityUtil.getHitResult(bullet, target, new Vec3(-3, 70 + shot[0], 19), new Vec3(3, 70 + shot[0], 19));
            // Null is expected for a miss, otherwise the headshot flag. 1.4 is a head hit and 1.34
            // a body hit, so the boundary lies between them; 2.5 passes over Bob.
            assertEquals(shot[1] < 0 ? null : shot[1] > 0, hit == null ? null : hit.isHeadshot(), "height " + shot[0]);
            // x -0.3 is the near face of a 0.6-wide box centred on Bob's world x 0, the position
            // the deck's pose gives him.
            if (hit != null) assertTrue(hit.getHitPos().distanceTo(new Vec3(-0.3, 70 + shot[0], 19)) < 1e-6);
        }
        // Overrides the player head box to local y 0..0.6, so the shot at 0.5, a body hit above,
        // now counts as a head shot.
        HeadShotAABBConfigRead.AABB_CHECK.put(ResourceLocation.parse("minecraft:player"), new AABB(-1, 0, -1, 1, 0.6, 1));
        try {
            assertTrue(EntityUtil.getHitResult(bullet, target, new Vec3(-3, 70.5, 19), new Vec3(3, 70.5, 19)).isHeadshot());
        } finally {
            // clear() empties the whole map, so no override reaches later checks.
            HeadShotAABBConfigRead.AABB_CHECK.clear();
        }
        // Alex, carried by a ship, moved 3 blocks this tick: hit where Alex is, not in TaCZ's lagging box.
        alex.xo = 27;
        // Alex stands at x 30 with previous x set to 27, and the ray runs along z at x 30, y 65.
        Vec3 from = new Vec3(30, 65, -3), to = new Vec3(30, 65, 3);
        // Without a tracked ship, this ray does not hit Alex.
        assertNull(EntityUtil.getHitResult(bullet, alex, from, to));
        ((EntityMovementExtension) alex).sable$setTrackingSubLevel(deck);
        // Once Alex tracks the deck, the test uses Alex's present position and hits.
        assertNotNull(EntityUtil.getHitResult(bullet, alex, from, to));
    }
}
