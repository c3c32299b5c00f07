// Stand-in for Hostile Skies' RaidManager: builds a raid ship as a Sable sub-level, seats its crew, runs its fuel and phases.
package dev.thebluetaco.hostileskies.raid;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;
import dev.eriksonn.aeronautics.AeronauticsBlocks;
import dev.eriksonn.aeronautics.content.blocks.hot_air.burner.HotAirBurnerBlockEntity;
import dev.eriksonn.aeronautics.content.blocks.hot_air.steam_vent.SteamVentBlockEntity;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.thebluetaco.hostileskies.ship.ShipTemplate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RaidManager {
    public static final String CAPTAIN_TAG = "hostile_skies_captain";
    /** What each top-off gives a blaze burner (hot-air burners are built without solid fuel). */
    public static final int BLAZE_BURNER_FUEL = 2400;
    /** Water in a newly built boiler tank (mB). */
    public static final int STARTING_WATER = 1000;
    /** Blaze burners are topped off this often while the raid is active. */
    public static final int TOP_OFF_INTERVAL = 2400;
    /** A raid gets bored after this many ticks with no targeted player within BORED_RANGE of the ship. */
    public static final int BORED_TICKS = 1200;
    public static final double BORED_RANGE = 128;
    /** A departing ship is gone after this many ticks. */
    public static final int DEPART_TICKS = 200;
    private static final Logger LOG = LoggerFactory.getLogger("hostile_skies");
    private static final List<TrackedRaid> RAIDS = new ArrayList<>();

    private static final class TrackedRaid {
        final ServerLevel level;
        final ShipTemplate ship;
        final ServerSubLevel subLevel;
        final List<UUID> targetedPlayerIds = new ArrayList<>();
        final List<BlockPos> captainSeats = new ArrayList<>(), crewSeats = new ArrayList<>();
        /** Hot-air burners and steam vents: every block that gives the balloon lift. */
        final List<BlockPos> burnerPositions = new ArrayList<>();
        final List<BlockPos> blazeBurnerPositions = new ArrayList<>();
        final List<UUID> crew = new ArrayList<>(), seats = new ArrayList<>();
        BlockPos wheel;
        UUID captain;
        RaidPhase phase = RaidPhase.APPROACHING;
        int age, phaseAge, boredTicks;

        TrackedRaid(ServerLevel level, ShipTemplate ship, ServerSubLevel subLevel) {
            this.level = level;
            this.ship = ship;
            this.subLevel = subLevel;
        }

        @Override public String toString() { return ship.id + " " + phase + " (wheel at " + wheel.toShortString() + ")"; }
    }

    private RaidManager() { }

    /** Builds the ship near the players, fills its balloon, seats its crew; false when it could not lift off. */
    public static boolean startRaid(ServerLevel level, ShipTemplate ship, List<ServerPlayer> players) {
        Vec3 center = Vec3.ZERO;
        for (ServerPlayer player : players) center = center.add(player.position().scale(1.0 / players.size()));
        double angle = level.random.nextDouble() * Math.PI * 2;
        Vec3 at = center.add(Math.cos(angle) * 32, 20, Math.sin(angle) * 32);
        ServerSubLevel sub = SubLevelContainer.getContainer(level).allocateSubLevel();
        TrackedRaid raid = new TrackedRaid(level, ship, sub);
        for (ServerPlayer player : players) raid.targetedPlayerIds.add(player.getUUID());
        BlockPos origin = build(raid);
        // The bow (+z of the plot) points at the players; the middle of the deck top sits at `at`.
        Quaterniond facing = new Quaterniond().rotateY(Math.atan2(center.x - at.x, center.z - at.z));
        sub.setPose(new Pose3d(new Vector3d(at.x, at.y, at.z), facing, new Vector3d(origin.getX() + 2.5, origin.getY() + 1, origin.getZ() + ship.length / 2.0)));
        if (!tryPreFillBalloon(raid, sub)) {
            LOG.info("Raid ship {} could not fill its balloon; no raid", ship.id);
            SubLevelContainer.getContainer(level).removeSubLevel(sub);
            return false;
        }
        applyFuelTopOff(raid, sub, "launch");
        RAIDS.add(raid);
        spawnCrew(raid);
        LOG.info("Raid ship {} (tier {}) spawned at {} against {} player(s)", ship.id, ship.tier, at, players.size());
        return true;
    }

    private static BlockPos build(TrackedRaid raid) {
        LevelPlot plot = raid.subLevel.getPlot();
        BlockPos o = plot.getOrigin();
        int length = raid.ship.length;
        for (int x = 0; x < 5; x++)
            for (int z = 0; z < length; z++) plot.setBlock(o.offset(x, 0, z), AllBlocks.ANDESITE_CASING.defaultBlockState());
        raid.wheel = place(plot, o.offset(2, 1, length - 1), AeronauticsBlocks.STEERING_WHEEL);
        if (raid.ship.captain != null) raid.captainSeats.add(place(plot, o.offset(2, 1, length - 2), AllBlocks.SEAT));
        for (int i = 0; i < raid.ship.crew.size(); i++) raid.crewSeats.add(place(plot, o.offset(i % 2 == 0 ? 0 : 4, 1, 1 + 2 * (i / 2)), AllBlocks.SEAT));
        EmbeddedPlotLevelAccessor blocks = plot.getEmbeddedLevelAccessor();
        for (int i = 0; i < raid.ship.hotAirBurners; i++) raid.burnerPositions.add(place(plot, o.offset(1, 1, 1 + 2 * i), AeronauticsBlocks.HOT_AIR_BURNER));
        for (int i = 0; i < raid.ship.boilers; i++) {
            BlockPos base = o.offset(3, 1, 1 + 2 * i);
            raid.blazeBurnerPositions.add(place(plot, base, AllBlocks.BLAZE_BURNER));
            for (int z = 0; z < 2; z++) {
                place(plot, base.above().offset(0, 0, z), AllBlocks.FLUID_TANK);
                place(plot, base.above(2).offset(0, 0, z), AllBlocks.FLUID_TANK);
            }
            if (blocks.getBlockEntity(base.above()) instanceof FluidTankBlockEntity tank) {
                tank.formMultiblock(2, 2);
                tank.addWater(STARTING_WATER, true);
            }
            for (int z = 0; z < 2; z++) raid.burnerPositions.add(place(plot, base.above(3).offset(0, 0, z), AeronauticsBlocks.STEAM_VENT));
        }
        return o;
    }

    private static BlockPos place(LevelPlot plot, BlockPos pos, Block block) {
        plot.setBlock(pos, block.defaultBlockState());
        return pos;
    }

    /** Lift sources now working: lit hot-air burners and venting steam vents. */
    private static int lift(TrackedRaid raid, ServerSubLevel sub) {
        EmbeddedPlotLevelAccessor blocks = sub.getPlot().getEmbeddedLevelAccessor();
        int lift = 0;
        for (BlockPos pos : raid.burnerPositions)
            if (blocks.getBlockEntity(pos) instanceof HotAirBurnerBlockEntity burner ? burner.isLit()
                    : blocks.getBlockEntity(pos) instanceof SteamVentBlockEntity vent && vent.isVenting()) lift++;
        return lift;
    }

    /** The balloon fills before launch when at least one lift source works. */
    static boolean tryPreFillBalloon(TrackedRaid raid, ServerSubLevel sub) {
        return lift(raid, sub) > 0;
    }

    /** Refuels the blaze burners under the boilers. */
    static void applyFuelTopOff(TrackedRaid raid, ServerSubLevel sub, String context) {
        EmbeddedPlotLevelAccessor blocks = sub.getPlot().getEmbeddedLevelAccessor();
        for (BlockPos pos : raid.blazeBurnerPositions)
            if (blocks.getBlockEntity(pos) instanceof BlazeBurnerBlockEntity burner && burner.getRemainingBurnTime() < BLAZE_BURNER_FUEL)
                burner.setRemainingBurnTime(BLAZE_BURNER_FUEL);
        LOG.debug("Fuel top-off for {} ({})", raid.ship.id, context);
    }

    /** One tick of the ship's machinery: burners burn, boilers boil; an active raid with no lift left must leave. */
    static void tickFuel(TrackedRaid raid, ServerSubLevel sub, int ticksAlive) {
        EmbeddedPlotLevelAccessor blocks = sub.getPlot().getEmbeddedLevelAccessor();
        Set<FluidTankBlockEntity> boilers = new LinkedHashSet<>();
        for (BlockPos pos : raid.burnerPositions) {
            if (blocks.getBlockEntity(pos) instanceof HotAirBurnerBlockEntity burner) burner.burnTick();
            else if (blocks.getBlockEntity(pos) instanceof SteamVentBlockEntity vent && vent.getBoilerTank() != null) boilers.add(vent.getBoilerTank());
        }
        for (FluidTankBlockEntity tank : boilers) tank.boiler.tick();
        for (BlockPos pos : raid.blazeBurnerPositions)
            if (blocks.getBlockEntity(pos) instanceof BlazeBurnerBlockEntity burner) burner.burnTick();
        if (raid.phase.isActive() && lift(raid, sub) == 0) transition(raid, RaidPhase.DEPARTING_EMERGENCY, "balloon out of lift after " + ticksAlive + " ticks");
    }

    static void transition(TrackedRaid raid, RaidPhase next, String reason) {
        LOG.info("Raid ship {}: {} -> {} ({})", raid.ship.id, raid.phase, next, reason);
        raid.phase = next;
        raid.phaseAge = 0;
        if (next == RaidPhase.ENGAGED) applyFuelTopOff(raid, raid.subLevel, "engage");
    }

    /** Seats the captain first (when the ship has captain seats), then each crew slot. */
    static void spawnCrew(TrackedRaid raid) {
        if (raid.ship.captain != null && !raid.captainSeats.isEmpty()) {
            BlockPos seat = raid.captainSeats.getFirst();
            ShipTemplate.CrewSlot slot = raid.ship.captain;
            Mob captain = createMob(raid, slot.type(), seatPosition(raid, seat), slot.weapon(), slot.enchantments());
            if (captain != null) {
                captain.addTag(CAPTAIN_TAG);
                if (board(raid, captain)) raid.captain = captain.getUUID();
            }
        }
        for (int i = 0; i < raid.ship.crew.size(); i++) {
            ShipTemplate.CrewSlot slot = raid.ship.crew.get(i);
            Mob mob = createMob(raid, slot.type(), seatPosition(raid, raid.crewSeats.get(i)), slot.weapon(), slot.enchantments());
            if (mob != null) board(raid, mob);
        }
    }

    /** A raider of the given entity type at pos, facing the bow, holding its weapon; null for an unknown or non-mob type. */
    static Mob createMob(TrackedRaid raid, String type, Vec3 pos, String weapon, Map<String, Integer> enchantments) {
        ResourceLocation id = ResourceLocation.tryParse(type);
        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return null;
        if (!(BuiltInRegistries.ENTITY_TYPE.get(id).create(raid.level) instanceof Mob mob)) return null;
        Vector3d bow = raid.subLevel.logicalPose().orientation().transform(new Vector3d(0, 0, 1));
        mob.moveTo(pos.x, pos.y, pos.z, (float) Math.toDegrees(Math.atan2(-bow.x, bow.z)), 0);
        ResourceLocation weaponId = weapon == null ? null : ResourceLocation.tryParse(weapon);
        // Unknown weapon ids leave the hand empty; the stand-in items carry no enchantments.
        if (weaponId != null && BuiltInRegistries.ITEM.containsKey(weaponId))
            mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BuiltInRegistries.ITEM.get(weaponId)));
        mob.setPersistenceRequired();
        return mob;
    }

    /** World position of a seat block's sitting spot. */
    private static Vec3 seatPosition(TrackedRaid raid, BlockPos seat) {
        return raid.subLevel.logicalPose().transformPosition(new Vec3(seat.getX() + 0.5, seat.getY() + 0.5, seat.getZ() + 0.5));
    }

    /** Adds the mob to the level and sits it on a seat entity moving with the ship. */
    private static boolean board(TrackedRaid raid, Mob mob) {
        ((EntityMovementExtension) mob).sable$setTrackingSubLevel(raid.subLevel);
        SeatEntity seat = AllEntityTypes.SEAT.create(raid.level);
        seat.moveTo(mob.getX(), mob.getY(), mob.getZ(), 0, 0);
        ((EntityMovementExtension) seat).sable$setTrackingSubLevel(raid.subLevel);
        if (!raid.level.addFreshEntity(mob)) return false;
        raid.crew.add(mob.getUUID());
        if (raid.level.addFreshEntity(seat)) {
            raid.seats.add(seat.getUUID());
            mob.startRiding(seat);
        }
        return true;
    }

    /** The captain spotted a player: that player becomes a target and the raid starts fighting. */
    public static void activateCaptain(PathfinderMob captain, Player player) {
        captain.setTarget(player);
        for (TrackedRaid raid : RAIDS) {
            if (!captain.getUUID().equals(raid.captain)) continue;
            if (!raid.targetedPlayerIds.contains(player.getUUID())) raid.targetedPlayerIds.add(player.getUUID());
            if (raid.phase == RaidPhase.APPROACHING) transition(raid, RaidPhase.ENGAGED, "captain spotted " + player.getUUID());
        }
    }

    /** A player right-clicked this block: when it is a raid ship's wheel, the ship is captured. */
    public static void captureShipAtWheel(BlockPos pos) {
        for (TrackedRaid raid : new ArrayList<>(RAIDS))
            if (raid.wheel.equals(pos) && raid.phase != RaidPhase.FINISHED) transition(raid, RaidPhase.CAPTURED, "wheel taken");
    }

    /** Runs every raid of this server for one tick. */
    public static void tick(MinecraftServer server) {
        for (TrackedRaid raid : new ArrayList<>(RAIDS)) {
            if (raid.level.getServer() != server) continue;
            tickFuel(raid, raid.subLevel, raid.age);
            raid.age++;
            raid.phaseAge++;
            if (raid.phase.isActive()) {
                if (raid.age % TOP_OFF_INTERVAL == 0) applyFuelTopOff(raid, raid.subLevel, "periodic");
                raid.boredTicks = targetNear(raid) ? 0 : raid.boredTicks + 1;
                if (raid.boredTicks >= BORED_TICKS) transition(raid, RaidPhase.DEPARTING_BORED, "no target within " + BORED_RANGE + " blocks");
            } else if (raid.phase.isDeparting() && raid.phaseAge >= DEPART_TICKS) {
                finish(raid);
            }
        }
    }

    private static boolean targetNear(TrackedRaid raid) {
        Vector3d ship = new Vector3d(raid.subLevel.logicalPose().position());
        for (Player player : raid.level.players())
            if (player.isAlive() && raid.targetedPlayerIds.contains(player.getUUID())
                    && player.position().distanceToSqr(ship.x, ship.y, ship.z) < BORED_RANGE * BORED_RANGE) return true;
        return false;
    }

    /** The departed ship leaves: crew, seats and blocks are removed. */
    private static void finish(TrackedRaid raid) {
        for (UUID id : raid.crew) { Entity e = raid.level.getEntity(id); if (e != null) e.discard(); }
        for (UUID id : raid.seats) { Entity e = raid.level.getEntity(id); if (e != null) e.discard(); }
        SubLevelContainer.getContainer(raid.level).removeSubLevel(raid.subLevel);
        transition(raid, RaidPhase.FINISHED, "departed");
        RAIDS.remove(raid);
    }

    /** True when the player is a target of a raid that is still out (not captured or gone). */
    public static boolean isTargeted(UUID player) {
        return RAIDS.stream().anyMatch(raid -> (raid.phase.isActive() || raid.phase.isDeparting()) && raid.targetedPlayerIds.contains(player));
    }

    /** The tracked raids (TrackedRaid objects), oldest first. */
    public static List<Object> raids() { return new ArrayList<>(RAIDS); }

    /** Forgets all raids (a new server starts). */
    public static void reset() { RAIDS.clear(); }
}
