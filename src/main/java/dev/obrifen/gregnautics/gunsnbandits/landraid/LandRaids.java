package dev.obrifen.gregnautics.gunsnbandits.landraid;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import mod.cdv.tnpc.data.TemplateDataManager;
import mod.cdv.tnpc.entity.AutoGunOperator;

import net.dries007.tfc.util.calendar.Calendars;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class LandRaids {
    public static final String TAG = "GNLandRaid";
    public static RaidConfig config = new RaidConfig();
    private static long ticks;
    private static long lastRouteSearchTick = Long.MIN_VALUE;
    private static final TicketType<UUID> TICKET = TicketType.create("gregnautics_land_raid", Comparator.naturalOrder());
    private static final Map<UUID, Set<ChunkPos>> TICKETS = new HashMap<>();

    /**
     * Registers every land-raid hook on the NeoForge bus; call it once, since each call adds
     * another copy of every listener.
     */
    public static void init() {
        // The template is ensured both early and at LOWEST priority so that it exists whatever
        // other listeners do at server start in between.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, (ServerAboutToStartEvent e) -> RaidNpcs.ensureTemplate());
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (ServerAboutToStartEvent e) -> {
            RaidNpcs.ensureTemplate();
            // Only initializes the template manager when the bandit template is still missing
            // after ensureTemplate, which avoids reloading the templates when they are already
            // registered.
            if (!TemplateDataManager.TEMPLATES.containsKey(RaidNpcs.TEMPLATE)) {
                TemplateDataManager.init(e.getServer());
            }
        });
        // Resets all static state per server start, so a restarted integrated server does not
        // carry over tick counts, route gating or ticket bookkeeping from the previous world.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent e) -> {
            config = RaidConfig.load();
            ticks = 0;
            lastRouteSearchTick = Long.MIN_VALUE;
            TICKETS.clear();
        });
        NeoForge.EVENT_BUS.addListener(LandRaids::tick);
        NeoForge.EVENT_BUS.addListener(LandRaids::join);
        NeoForge.EVENT_BUS.addListener(LandRaids::hurt);
        // LOWEST priority lets every other drop handler run first, so the raider's cargo is added
        // to whatever drop list remains.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LandRaids::drops);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LandRaids::playerDeath);
        NeoForge.EVENT_BUS.addListener(RaidCommands::register);
        NeoForge.EVENT_BUS.addListener((ItemEntityPickupEvent.Post e) -> { if (e.getPlayer() instanceof ServerPlayer p) RaidProgression.observe(p, List.of(e.getOriginalStack())); });
        // Runs once per second per player: the progression level is refreshed every 100 ticks, and
        // any stack carrying the GregnauticsRaidLoot marker is passed through RaidCamp.clean.
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post e) -> { if (e.getEntity() instanceof ServerPlayer p && p.tickCount % 20 == 0) { if (p.tickCount % 100 == 0) RaidProgression.level(p); var inv = p.getInventory(); for (int i = 0; i < inv.getContainerSize(); i++) { var s = inv.getItem(i); if (s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(RaidCamp.STOLEN)) inv.setItem(i, RaidCamp.clean(s)); } } });
    }

    /**
     * The level argument is not used; every raid reads the single server-wide TFC calendar, so
     * cooldowns and camp timers advance in calendar ticks and not in game ticks.
     */
    public static long calendar(ServerLevel level) { return Calendars.SERVER.getCalendarTicks(); }

    public static ServerLevel level(MinecraftServer server, RaidData.Raid raid) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(raid.dimension)));
    }

    /**
     * Returns null for client-side entities, for entities without the raid tag, and for tags whose
     * raid id is no longer stored.
     */
    static RaidData.Raid raid(Entity entity) {
        return entity.getServer() == null || !GunsNBandits.data(entity).hasUUID(TAG) ? null : RaidData.get(entity.getServer()).raids.get(GunsNBandits.data(entity).getUUID(TAG));
    }

    static RaidData.Member member(RaidData.Raid raid, UUID id) {
        return raid.members.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * Cancels the join of a raider whose member entry is missing or dead, or whose raid has
     * expired or finished, so reloading a chunk never brings a finished squad back.
     */
    private static void join(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof AutoGunOperator npc) {
            var raid = raid(npc);
            if (raid == null) return;
            var member = member(raid, npc.getUUID());
            if (member == null || member.dead || raid.phase == RaidData.Phase.EXPIRED || raid.phase == RaidData.Phase.FINISHED) event.setCanceled(true);
            else RaidNpcs.prepare(npc);
        }
    }

    /**
     * Only hits from non-creative players on an active raid count. In CAMP the attacker is
     * recorded as the last hurt-by mob; otherwise, while the boss lives, the raid switches to
     * FIGHT and the player is taken off the defeated list so they are treated as a defender again.
     */
    private static void hurt(LivingIncomingDamageEvent event) {
        var raid = raid(event.getEntity());
        if (raid != null && event.getSource().getEntity() instanceof ServerPlayer p && !p.isCreative() && raid.active()) {
            if (raid.phase == RaidData.Phase.CAMP) event.getEntity().setLastHurtByMob(p);
            else if (raid.members.stream().anyMatch(m -> m.boss && !m.dead)) { raid.phase = RaidData.Phase.FIGHT; raid.defeated.remove(p.getUUID()); }
            RaidData.get(p.server).setDirty();
        }
    }

    /**
     * A player dying within radius + 64 blocks of an active raid's base is marked defeated and
     * then ignored when defenders are gathered. For example, radius 48 gives a limit of 112
     * blocks, compared squared as 12544.
     */
    private static void playerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            var data = RaidData.get(p.server);
            for (var raid : data.raids.values()) {
                if (raid.active() && raid.dimension.equals(p.level().dimension().location().toString())
                        && p.blockPosition().distSqr(raid.base) < Math.pow(raid.radius + 64, 2)) { raid.defeated.add(p.getUUID()); data.setDirty(); }
            }
        }
    }

    /**
     * Marks the member dead after moving its cargo into the drops, so the later liveness check in
     * advance does not drop the same cargo a second time.
     */
    private static void drops(LivingDropsEvent event) {
        var raid = raid(event.getEntity());
        if (raid == null) return;
        var member = member(raid, event.getEntity().getUUID());
        if (member == null || member.dead) return;
        for (var stack : member.cargo) {
            var item = new ItemEntity(event.getEntity().level(), event.getEntity().getX(), event.getEntity().getY() + .3, event.getEntity().getZ(), stack.copy());
            item.setExtendedLifetime(); event.getDrops().add(item);
        }
        member.cargo.clear(); member.dead = true;
        // Losing the boss sends the raid into RETREAT, except in CAMP, where the raid has already
        // finished stealing.
        if (member.boss && raid.phase != RaidData.Phase.CAMP) { raid.phase = RaidData.Phase.RETREAT; raid.reason = "Boss killed"; }
        if (raid.members.stream().allMatch(m -> m.dead)) raid.phase = RaidData.Phase.FINISHED;
        RaidData.get(event.getEntity().getServer()).setDirty();
    }

    /**
     * A stored base is used only when the player is in the dimension it was recorded in; otherwise
     * the base is detected, falling back to the player's own position.
     */
    public static BlockPos base(ServerPlayer player) {
        var data = RaidData.get(player.server);
        if (data.bases.containsKey(player.getUUID()) && player.level().dimension().location().toString().equals(data.baseDimensions.get(player.getUUID()))) return data.bases.get(player.getUUID());
        var detected = RaidTargets.find(player);
        return detected == null ? player.blockPosition() : detected;
    }

    public static RaidData.Raid start(ServerPlayer player, boolean force) { return start(player, force, -1); }
    /**
     * Every failed precondition throws IllegalStateException with a readable reason. The automatic
     * path depends on that exception type to skip a player quietly. forcedTier below zero means
     * the tier comes from the player's progression; larger values are clamped to the last
     * configured tier.
     */
    public static RaidData.Raid start(ServerPlayer player, boolean force, int forcedTier) {
        if (!config.enabled) throw new IllegalStateException("Raids disabled in config");
        var data = RaidData.get(player.server); var level = player.serverLevel();
        // A forced start may fall back to the player's position; an unforced start needs a
        // detected storage cluster.
        var base = force ? base(player) : RaidTargets.find(player);
        if (base == null) throw new IllegalStateException("No valuable storage cluster nearby");
        // A player may own only one active raid, and no two active raids may have overlapping
        // areas in the same dimension.
        if (data.raids.values().stream().anyMatch(r -> r.active() && (r.owner.equals(player.getUUID()) || r.dimension.equals(level.dimension().location().toString()) && r.base.distSqr(base) < Math.pow(r.radius + config.baseRadius, 2)))) throw new IllegalStateException("Base already has an active raid");
        if (data.raids.values().stream().filter(RaidData.Raid::active).count() >= config.maxActiveRaids) throw new IllegalStateException("Active raid limit");
        // The creative, spectator and cooldown checks apply only to unforced starts.
        if (!force && (player.isCreative() || player.isSpectator() || calendar(level) < data.cooldowns.getOrDefault(player.getUUID(), 0L)))
            throw new IllegalStateException("Owner absent or cooldown active");

        var scan = RaidStorage.scan(level, base, config.baseRadius);
        if (!force && scan.value() < config.minimumWealth) throw new IllegalStateException("Not enough valuables");
        var camp = RaidCamp.find(level, base, null); if (camp == null) throw new IllegalStateException("No safe loaded camp site");

        var raid = new RaidData.Raid(); raid.id = UUID.randomUUID(); raid.owner = player.getUUID();
        raid.dimension = level.dimension().location().toString(); raid.base = base; raid.camp = camp;
        raid.radius = config.baseRadius; raid.capacity = config.capacity; raid.containers.addAll(scan.positions()); raid.lastCalendar = calendar(level);
        raid.tier = forcedTier >= 0 ? Math.min(forcedTier, config.tiers.size() - 1) : RaidProgression.level(player);
        var squad = RaidProgression.tier(raid.tier);
        int count = squad.count; var spawns = new ArrayList<BlockPos>();
        // The bearing from the base to the camp, so the first spawn search happens on the camp
        // side.
        double baseAngle = Math.atan2(camp.getZ() - base.getZ(), camp.getX() - base.getX());
        // Try bearings around the base, starting from the camp side, until a connected spawn cluster is found
        for (int attempt = 0; attempt < 16 && spawns.size() < count; attempt++) {
            spawns.clear();
            // Sixteen steps of pi/8 (22.5 degrees) cover the whole circle once.
            double angle = baseAngle + attempt * Math.PI / 8.0;
            int sx = base.getX() + (int) (Math.cos(angle) * config.spawnDistance);
            int sz = base.getZ() + (int) (Math.sin(angle) * config.spawnDistance);
            var candidates = new ArrayList<BlockPos>();
            // An 11 by 11 grid around each bearing point; columns in unloaded chunks are skipped
            // so the search never forces chunk loads.
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
                if (!level.hasChunkAt(new BlockPos(sx + x, base.getY(), sz + z))) continue;
                var candidate = RaidCamp.surface(level, sx + x, sz + z);
                if (RaidNavigation.walkable(level, candidate)) candidates.add(candidate);
            }
            if (candidates.size() < count) continue;
            // The candidate closest to the bearing point becomes the route source. Every accepted
            // spawn must have a route from it, so the whole squad starts in one connected area.
            candidates.sort(Comparator.comparingDouble(p -> p.distSqr(new BlockPos(sx, p.getY(), sz))));
            var source = candidates.getFirst();
            // At least 32 candidates are route-tested, or twice the squad size if that is larger.
            // A squad of 20 tests up to 40.
            int routeBudget = Math.max(32, count * 2);
            for (int i = 0; i < Math.min(candidates.size(), routeBudget) && spawns.size() < count; i++) {
                var candidate = candidates.get(i);
                if (!RaidNavigation.route(level, source, candidate, 256).isEmpty()) spawns.add(candidate);
            }
        }
        if (spawns.size() < count) throw new IllegalStateException("No safe connected dry squad spawn area");
        // The camp must be reachable from the first spawn. Otherwise a nearby connected site is
        // tried, then a fresh camp search biased toward the spawn.
        var usableCamp = RaidNavigation.route(level, spawns.getFirst(), camp, 4096).isEmpty() ? null : camp;
        if (usableCamp == null) {
            usableCamp = RaidCamp.findNearbyConnected(level, spawns.getFirst());
            if (usableCamp == null) usableCamp = RaidCamp.find(level, base, spawns.getFirst());
            if (usableCamp == null) throw new IllegalStateException("No camp reachable from the squad spawn; try another location");
        }
        raid.camp = usableCamp;
        // Shuffling after the route checks means the boss, spawned at index 0, does not always
        // stand at the source tile.
        Collections.shuffle(spawns, new Random(level.random.nextLong()));

        var entities = new ArrayList<AutoGunOperator>();
        for (int i = 0; i < count; i++) {
            var npc = RaidNpcs.spawn(level, raid, i == 0, i, spawns.get(i));
            // Index 0 is the boss. Member entries are created before the raid is stored and the
            // entities are added, so the join handler already finds a matching member.
            var member = new RaidData.Member(); member.id = npc.getUUID(); member.boss = i == 0; member.last = npc.blockPosition(); raid.members.add(member); entities.add(npc);
        }
        // The raid must be stored before addFreshEntity, because the join handler looks it up and
        // cancels raiders whose raid or member is missing.
        data.raids.put(raid.id, raid);
        try {
            for (var npc : entities) if (!level.addFreshEntity(npc)) throw new IllegalStateException("NPC spawn rejected");
        } catch (RuntimeException exception) { entities.forEach(Entity::discard); data.raids.remove(raid.id); throw exception; }
        // The cooldown is measured in calendar ticks at 24000 per day. For example, 3 days sets it
        // 72000 ticks ahead.
        data.cooldowns.put(player.getUUID(), calendar(level) + config.cooldownDays * 24000L); data.setDirty(); return raid;
    }

    private static void tick(ServerTickEvent.Post event) {
        // Raids update once every 20 server ticks. Because of this early return, the automatic
        // check below fires only on ticks that are multiples of both 20 and checkIntervalTicks.
        ticks++; if (ticks % 20 != 0) return; var server = event.getServer(); var data = RaidData.get(server);
        // Iterates over a copy, since starting or finishing raids during the loop may change the
        // map.
        for (var raid : new ArrayList<>(data.raids.values())) {
            // Tickets are synced before the activity check, so ended raids still release their
            // chunks.
            var level = level(server, raid); if (level == null) continue; tickets(level, raid); if (!raid.active()) continue;
            // Any failure while advancing parks the raid in RECOVERY with the exception text as
            // its reason, instead of ending the server tick.
            try { advance(level, data, raid); } catch (Exception exception) { raid.reason = exception.toString(); raid.phase = RaidData.Phase.RECOVERY; data.setDirty(); GunsNBandits.LOG.error("Land raid {} paused for recovery", raid.id, exception); }
        }
        if (config.enabled && config.automaticRaids && ticks % config.checkIntervalTicks == 0) {
            for (var player : server.getPlayerList().getPlayers()) {
                if (player.getRandom().nextDouble() > config.chancePerCheck) continue;
                // Unmet raid conditions are reported as IllegalStateException and skipped silently
                try { start(player, false); } catch (IllegalStateException ignored) {} catch (Exception exception) { GunsNBandits.LOG.error("Could not start land raid for {}", player.getScoreboardName(), exception); }
            }
        }
    }

    /**
     * Keeps a level-2 region ticket, keyed by the raid id, on each living member's last chunk,
     * plus the camp chunk while retreating. Only the difference from the previous set is applied.
     * No chunks are held in CAMP or RECOVERY or once the raid is inactive.
     */
    private static void tickets(ServerLevel level, RaidData.Raid raid) {
        var needed = new HashSet<ChunkPos>();
        if (raid.active() && raid.phase != RaidData.Phase.CAMP && raid.phase != RaidData.Phase.RECOVERY) for (var member : raid.members) if (!member.dead) needed.add(new ChunkPos(member.last));
        if (raid.phase == RaidData.Phase.RETREAT) needed.add(new ChunkPos(raid.camp));
        var old = TICKETS.getOrDefault(raid.id, Set.of());
        for (var chunk : needed) if (!old.contains(chunk)) level.getChunkSource().addRegionTicket(TICKET, chunk, 2, raid.id);
        for (var chunk : old) if (!needed.contains(chunk)) level.getChunkSource().removeRegionTicket(TICKET, chunk, 2, raid.id);
        if (needed.isEmpty()) TICKETS.remove(raid.id); else TICKETS.put(raid.id, needed);
    }

    /**
     * Collects living, non-creative, non-spectator players within range of center; when
     * ignoreDefeated is set, players listed in raid.defeated are excluded.
     */
    private static List<ServerPlayer> defenders(ServerLevel level, RaidData.Raid raid, BlockPos center, int range, boolean ignoreDefeated) {
        return level.players().stream().filter(p -> p.isAlive() && !p.isCreative() && !p.isSpectator() && p.blockPosition().distSqr(center) < range * range && (!ignoreDefeated || !raid.defeated.contains(p.getUUID()))).toList();
    }

    /**
     * Runs once per 20-tick update. Phase flow: APPROACH becomes STEAL, STEAL can become FIGHT or
     * RETREAT, FIGHT goes back to STEAL when defenders leave, RETREAT becomes CAMP once everything
     * is deposited, and CAMP becomes EXPIRED.
     */
    private static void advance(ServerLevel level, RaidData data, RaidData.Raid raid) {
        if (raid.members.stream().allMatch(m -> m.dead)) {
            raid.phase = RaidData.Phase.FINISHED; raid.reason = "No remaining raiders"; data.setDirty(); return;
        }
        // Counts retreat time in 20-tick steps, capped at the timeout.
        if (raid.phase == RaidData.Phase.RETREAT) raid.retreatTicks = Math.min(config.retreatTimeoutTicks, raid.retreatTicks + 20);

        long now = calendar(level);
        // The calendar delta is clamped at zero so a calendar moved backwards never adds time.
        // lastCalendar is updated even in RECOVERY, so the time spent paused is not charged later.
        long delta = Math.max(0L, now - raid.lastCalendar); raid.lastCalendar = now;

        if (raid.phase == RaidData.Phase.RECOVERY) return;
        if (raid.phase == RaidData.Phase.CAMP) {
            // With pauseExpiryWhileOwnerOffline set, the camp timer runs only while the owner is
            // online.
            if (!config.pauseExpiryWhileOwnerOffline || level.getServer().getPlayerList().getPlayer(raid.owner) != null) raid.remaining -= delta;
            if (raid.remaining <= 0) {
                // Loads the chunks holding the camp chests before expiry. If expire returns false,
                // the raid stays in CAMP and the attempt repeats on the next update.
                for (var chestPos : raid.campChests) level.getChunk(chestPos.getX() >> 4, chestPos.getZ() >> 4);
                if (RaidCamp.expire(level, raid)) { raid.members.forEach(member -> { member.cargo.clear(); var entity = level.getEntity(member.id); if (entity != null) entity.discard(); }); raid.phase = RaidData.Phase.EXPIRED; data.setDirty(); return; }
            }
        }

        // Containers are rescanned every 15 updates (300 ticks), or immediately when the list is
        // empty, and only while approaching or stealing.
        if (++raid.refresh >= 15 || raid.containers.isEmpty()) {
            raid.refresh = 0;
            if (raid.phase == RaidData.Phase.APPROACH || raid.phase == RaidData.Phase.STEAL) raid.containers = RaidStorage.scan(level, raid.base, raid.radius).positions();
        }
        // APPROACH lasts at most one update.
        if (raid.phase == RaidData.Phase.APPROACH) raid.phase = RaidData.Phase.STEAL;

        var defenders = defenders(level, raid, raid.base, raid.radius + 32, true);
        // A fight ends once no undefeated defender is within radius + 32 of the base.
        if (raid.phase == RaidData.Phase.FIGHT && defenders.isEmpty()) { raid.phase = RaidData.Phase.STEAL; raid.reason = "Defenders defeated or withdrew"; }

        // "waiting" marks raiders that are unloaded, AI-less or riding. It blocks the automatic
        // STEAL-to-RETREAT switch below, because their state is unknown.
        int eligible = 0, blocked = 0; boolean waiting = false;
        boolean advanced = false;
        for (var member : raid.members) {
            if (member.dead) continue;
            var entity = level.getEntity(member.id);
            if (!(entity instanceof AutoGunOperator npc)) { waiting = true; continue; }
            // A raider found dead here, without going through the drops handler, drops its cargo
            // on the spot and is handled like a kill.
            if (!npc.isAlive()) { for (var stack : member.cargo) { var item = npc.spawnAtLocation(stack.copy()); if (item != null) item.setExtendedLifetime(); } member.cargo.clear(); member.dead = true; if (member.boss && raid.phase != RaidData.Phase.CAMP) raid.phase = RaidData.Phase.RETREAT; if (raid.members.stream().allMatch(m -> m.dead)) raid.phase = RaidData.Phase.FINISHED; continue; }
            member.last = npc.blockPosition(); if (npc.isNoAi() || npc.isPassenger()) { waiting = true; continue; }

            if (raid.phase == RaidData.Phase.CAMP) {
                // With the boss dead, camp raiders walk 80 blocks east of the camp. Once more than
                // 48 blocks (2304 squared) from the camp, each drops its cargo and is removed.
                if (raid.members.stream().anyMatch(m -> m.boss && m.dead)) { npc.setTarget(null); var edge = raid.camp.offset(80, 0, 0); if (npc.distanceToSqr(Vec3.atCenterOf(raid.camp)) > 2304) { for (var stack : member.cargo) npc.spawnAtLocation(stack.copy()); member.cargo.clear(); member.dead = true; npc.discard(); if (raid.members.stream().allMatch(m -> m.dead)) raid.phase = RaidData.Phase.FINISHED; continue; } move(npc, edge, 1.1); continue; }
                var enemies = defenders(level, raid, raid.camp, 32, false);
                var near = enemies.stream().filter(npc::hasLineOfSight).min(Comparator.comparingDouble(npc::distanceToSqr)).orElse(null);
                // Guards target the nearest visible player within 32 blocks of the camp. With no
                // target they return once more than 12 blocks (144 squared) from the camp.
                npc.setTarget(near); if (near == null && npc.distanceToSqr(Vec3.atCenterOf(raid.camp)) > 144) move(npc, raid.camp, 0.8); continue;
            }

            // A defender looking at a nearby raider while the boss lives starts the fight
            if (raid.phase == RaidData.Phase.STEAL && raid.members.stream().anyMatch(m -> m.boss && !m.dead)) {
                // A dot product above 0.65 means the player is looking within roughly 49 degrees
                // of the raider.
                for (var player : defenders) { var direction = npc.getEyePosition().subtract(player.getEyePosition()); if (direction.lengthSqr() < config.detectionDistance * config.detectionDistance && player.getLookAngle().dot(direction.normalize()) > .65 && player.hasLineOfSight(npc)) { raid.phase = RaidData.Phase.FIGHT; break; } }
            }
            if (raid.phase == RaidData.Phase.FIGHT) {
                npc.setTarget(defenders.stream().min(Comparator.comparingDouble(npc::distanceToSqr)).orElse(null)); continue;
            }
            npc.setTarget(null);

            if (raid.phase == RaidData.Phase.RETREAT) {
                // A new camp route is searched only before anything is built or deposited, at most
                // once per 1200 game ticks per raid, and at most once per update across all raids.
                if (!raid.built && raid.campChests.isEmpty() && raid.members.stream().noneMatch(candidate -> candidate.deposited) && level.getGameTime() >= raid.nextCampRouteCheck && lastRouteSearchTick != ticks) {
                    raid.nextCampRouteCheck = level.getGameTime() + 1200L; lastRouteSearchTick = ticks;
                    if (RaidNavigation.route(level, npc.blockPosition(), raid.camp, 4096).isEmpty()) {
                        var replacement = RaidCamp.find(level, raid.base, npc.blockPosition());
                        if (replacement != null && !replacement.equals(raid.camp)) {
                            raid.camp = replacement; raid.buildingTicks = 0; raid.reason = "Selected camp with a confirmed dry retreat route";
                        }
                    }
                }
                // When RaidRetreatPolicy allows it, the raider is teleported near the camp; if no
                // spot is found it waits and tries again on the next update.
                if (RaidRetreatPolicy.relocate(raid.retreatTicks, config.retreatTimeoutTicks, npc.distanceToSqr(Vec3.atCenterOf(raid.camp)))) {
                    if (!relocateToCamp(level, raid, npc)) {
                        raid.reason = "Waiting for a safe dry arrival spot at camp";
                        continue;
                    }
                    member.last = npc.blockPosition();
                }
                boolean bossAlive = raid.members.stream().anyMatch(m -> m.boss && !m.dead);
                // Within 8 blocks of the camp (64 squared) counts as delivered.
                boolean deliveryComplete = member.deposited || npc.distanceToSqr(Vec3.atCenterOf(raid.camp)) <= 64;
                if (RaidRetreatPolicy.leave(bossAlive, member.cargo.isEmpty(), npc.distanceToSqr(Vec3.atCenterOf(raid.base)), raid.radius, raid.retreatTicks, config.retreatTimeoutTicks, deliveryComplete)) {
                    // Only stacks that actually spawned as items are removed, and the raider is
                    // discarded only once its cargo is empty; leftovers are retried on the next
                    // update.
                    for (var iterator = member.cargo.iterator(); iterator.hasNext(); ) {
                        var item = npc.spawnAtLocation(iterator.next().copy());
                        if (item != null) { item.setExtendedLifetime(); iterator.remove(); }
                    }
                    if (member.cargo.isEmpty()) { member.dead = true; npc.discard(); }
                    continue;
                }
                if (npc.distanceToSqr(Vec3.atCenterOf(raid.camp)) > 64) {
                    move(npc, raid.camp, 1.05);
                    continue;
                }
                // Building time advances once per update, however many raiders are at camp
                if (!advanced) { raid.buildingTicks += 20; advanced = true; }
                // Depositing waits until the camp is built or 200 ticks of build time (10 updates)
                // have passed and RaidCamp.build succeeds.
                if (!(raid.built || raid.buildingTicks >= 200) || !RaidCamp.build(level, raid)) continue;
                RaidCamp.deposit(level, raid, member);
                continue;
            }
            // A full raider walks to a point radius + 8 blocks east of the base.
            if (member.used >= raid.capacity) { move(npc, raid.base.offset(raid.radius + 8, 0, 0), 0.8); continue; }
            eligible++;
            if (member.target == null) selectTarget(level, raid, member, npc);
            // A search cut short by the attempt limit does not count as blocked, so the raid does
            // not retreat before every container has been tried.
            if (member.target == null) { if (!member.searchPending) blocked++; continue; }
            // Stealing needs the raider within 3.5 blocks (12.25 squared) of the container and a
            // clear line to it.
            if (npc.distanceToSqr(Vec3.atCenterOf(member.target)) > 12.25 || !visible(npc, member.target)) {
                member.working = 0; if (member.approach != null) move(npc, member.approach, .8);
                member.stuck = RaidMovementPolicy.stalledTicks(member.stuck, member.approachLastPosition == null ? 0.0 : npc.position().distanceToSqr(member.approachLastPosition));
                member.approachLastPosition = npc.position();
                // After min(200, approachTimeoutTicks) stalled ticks, or 600 ticks without route
                // progress, the target is put aside for 1200 game ticks.
                if (member.stuck >= Math.min(200, config.approachTimeoutTicks) || member.routeProgress.withoutProgress >= 600) { member.unreachable.put(member.target, level.getGameTime() + 1200L); member.target = null; member.approach = null; member.stuck = 0; member.approachLastPosition = null; npc.getNavigation().stop(); }
                continue;
            }
            npc.getNavigation().stop(); npc.getLookControl().setLookAt(Vec3.atCenterOf(member.target)); member.stuck = 0;
            // Stealing time builds up 20 ticks per update, so one take happens every stealTicks
            // ticks.
            member.working += 20; if (member.working < config.stealTicks) continue; member.working = 0;
            var choice = RaidStorage.choose(level, member.target, raid.capacity - member.used);
            if (choice == null) { member.target = null; continue; }
            // Cargo use is the item count times the rule's space, and CargoBudget limits the count
            // to what fits in the remaining capacity.
            int count = CargoBudget.fits(raid.capacity, member.used, choice.rule().space, choice.stack().getCount());
            var taken = choice.access().take(choice.slot(), count, false);
            if (!taken.isEmpty()) { member.cargo.add(taken.copy()); member.used += taken.getCount() * choice.rule().space; data.setDirty(); level.playSound(null, member.target, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, .4f, .8f); } else member.target = null;
        }
        if (raid.members.stream().allMatch(m -> m.dead)) {
            raid.phase = RaidData.Phase.FINISHED; raid.reason = "All raiders killed or departed"; data.setDirty(); return;
        }
        // STEAL turns into RETREAT when every loaded raider is full, or every one that is not full
        // has no reachable target.
        if (!waiting && raid.phase == RaidData.Phase.STEAL && (eligible == 0 || eligible == blocked)) { raid.phase = RaidData.Phase.RETREAT; raid.reason = eligible == 0 ? "All surviving cargo full" : "No reachable valuables fit remaining cargo"; }
        if (raid.phase == RaidData.Phase.RETREAT && raid.built && raid.members.stream().filter(m -> !m.dead).allMatch(m -> m.deposited)) {
            // The camp timer starts at campDays times 24000 calendar ticks, and counting begins
            // from this update.
            raid.phase = RaidData.Phase.CAMP; raid.lastCalendar = now; raid.remaining = config.campDays * 24000L;
            var owner = level.getServer().getPlayerList().getPlayer(raid.owner); if (owner != null) owner.sendSystemMessage(Component.literal("Бандиты ушли с добычей. Следы ведут " + direction(raid.base, raid.camp) + ". На поиски лагеря — " + config.campDays + " дней."));
        }
        data.setDirty();
    }

    /**
     * Tries square rings 2 to 6 blocks around the camp, nearest first, looking for a dry,
     * fire-free spot that is clear of collisions and entities and lies within 8 blocks of the camp
     * centre. The camp chunk is loaded first.
     */
    private static boolean relocateToCamp(ServerLevel level, RaidData.Raid raid, AutoGunOperator npc) {
        level.getChunk(raid.camp.getX() >> 4, raid.camp.getZ() >> 4);
        for (int radius = 2; radius <= 6; radius++) for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
            int x = raid.camp.getX() + dx, z = raid.camp.getZ() + dz;
            if (!level.hasChunkAt(new BlockPos(x, raid.camp.getY(), z))) continue;
            var ground = RaidCamp.surface(level, x, z);
            var destination = Vec3.atBottomCenterOf(ground);
            if (destination.distanceToSqr(Vec3.atCenterOf(raid.camp)) > 64) continue;
            if (!RaidCamp.open(level, ground) || !level.getFluidState(ground.above()).isEmpty() || !level.getFluidState(ground.below()).isEmpty()) continue;
            if (level.getBlockState(ground).is(BlockTags.FIRE) || level.getBlockState(ground.above()).is(BlockTags.FIRE)) continue;
            var below = level.getBlockState(ground.below());
            if (below.is(Blocks.MAGMA_BLOCK) || below.is(BlockTags.CAMPFIRES)) continue;
            var box = npc.getBoundingBox().move(destination.subtract(npc.position()));
            if (!level.noCollision(npc, box) || !level.getEntities(npc, box, Entity::isAlive).isEmpty()) continue;
            npc.getNavigation().stop();
            npc.teleportTo(destination.x, destination.y, destination.z);
            npc.setDeltaMovement(Vec3.ZERO);
            // Resets the fall distance so the teleport cannot cause fall damage.
            npc.fallDistance = 0;
            return true;
        }
        return false;
    }

    static String direction(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX(), dz = to.getZ() - from.getZ();
        // Compares the larger axis difference only; ties and a zero offset fall through to south
        // or north.
        return Math.abs(dx) > Math.abs(dz) ? dx > 0 ? "на восток" : "на запад" : dz > 0 ? "на юг" : "на север";
    }
    /**
     * Any hit other than the target block itself counts as blocked; fluids are ignored.
     */
    static boolean visible(AutoGunOperator npc, BlockPos target) { var hit = npc.level().clip(new ClipContext(npc.getEyePosition(), Vec3.atCenterOf(target), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc)); return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(target); }
    /**
     * Moves one step toward target. Per-member route state resets whenever the target changes.
     */
    static void move(AutoGunOperator npc, BlockPos target, double speed) {
        var immediate = Vec3.atBottomCenterOf(target); var direct = immediate.subtract(npc.position());
        var raid = raid(npc); var member = raid == null ? null : member(raid, npc.getUUID());
        if (member != null) {
            if (!target.equals(member.routeTarget)) { member.routeTarget = target; member.routeWaypoint = null; member.routeLastPosition = null; member.routeStillTicks = 0; member.recentWaypoints.clear(); member.landRoute.clear(); member.nextRoutePlanTick = 0; member.failedRouteAttempts = 0; member.routeProgress = new RaidMovementPolicy.Progress(); npc.getNavigation().stop(); }
            member.routeProgress.observe(direct.length());
            member.routeStillTicks = RaidMovementPolicy.stalledTicks(member.routeStillTicks, member.routeLastPosition == null ? 0.0 : npc.position().distanceToSqr(member.routeLastPosition));
            member.routeLastPosition = npc.position();
        }
        // Within 1 block the raider is considered arrived.
        if (direct.lengthSqr() < 1.0) { npc.getNavigation().stop(); return; }
        if (member != null && member.routeWaypoint != null) {
            // Keeps the current waypoint until navigation finishes or the raider has stalled for
            // 100 ticks.
            if (!npc.getNavigation().isDone() && member.routeStillTicks < 100) return;
            boolean reached = npc.position().distanceToSqr(Vec3.atBottomCenterOf(member.routeWaypoint)) < 4;
            // Missing a waypoint throws away the planned land route so it is replanned.
            if (!reached) member.landRoute.clear(); else if (!member.landRoute.isEmpty()) member.routeProgress.withoutProgress = 0;
            // Remembers the last 12 waypoints so the fallbacks below avoid circling back through
            // them.
            member.recentWaypoints.addLast(member.routeWaypoint); while (member.recentWaypoints.size() > 12) member.recentWaypoints.removeFirst(); member.routeWaypoint = null; member.routeStillTicks = 0; npc.getNavigation().stop();
        }
        if (member != null) {
            // A full route is planned only for targets more than 24 blocks away or after 100 ticks
            // without progress, at most every 200 game ticks per member and once per update
            // overall.
            if (member.landRoute.isEmpty() && npc.level().getGameTime() >= member.nextRoutePlanTick && lastRouteSearchTick != ticks && (direct.horizontalDistance() > 24 || member.routeProgress.withoutProgress >= 100)) { lastRouteSearchTick = ticks; member.nextRoutePlanTick = npc.level().getGameTime() + 200; member.landRoute.addAll(RaidNavigation.route((ServerLevel) npc.level(), npc.blockPosition(), target, 4096)); }
            while (!member.landRoute.isEmpty() && npc.position().distanceToSqr(Vec3.atBottomCenterOf(member.landRoute.peekFirst())) < 4) member.landRoute.removeFirst();
            if (!member.landRoute.isEmpty()) {
                var candidates = new ArrayList<BlockPos>();
                for (var position : member.landRoute) { candidates.add(position); if (candidates.size() == 8) break; }
                // Prefer the farthest reachable point among the next route nodes
                for (int index = candidates.size() - 1; index >= 0; index--) if (tryMove(npc, candidates.get(index), speed)) { for (int remove = 0; remove <= index; remove++) member.landRoute.removeFirst(); member.failedRouteAttempts = 0; return; }
                member.landRoute.clear();
            }
        }
        // Direct pathing is tried only within 48 blocks (2304 squared).
        if (direct.lengthSqr() <= 2304 && tryMove(npc, target, speed)) return;
        if (direct.horizontalDistance() > 24) {
            // For far targets, aims at the surface 20 blocks along the straight line.
            var step = npc.position().add(direct.normalize().scale(20));
            if (npc.level().hasChunkAt(BlockPos.containing(step))) immediate = Vec3.atBottomCenterOf(RaidCamp.surface((ServerLevel) npc.level(), (int) Math.floor(step.x), (int) Math.floor(step.z)));
        }
        var intermediate = BlockPos.containing(immediate);
        if (intermediate.equals(target) || member == null || member.recentWaypoints.stream().noneMatch(waypoint -> waypoint.distSqr(intermediate) < 16.0)) {
        if (tryMove(npc, intermediate, speed)) return;
        }
        // Fallback fan: 12, 6 and 3 blocks out, turning up to 180 degrees from the target
        // direction.
        for (double distance : new double[] {12, 6, 3}) for (double angle : new double[] {.6, -.6, 1.2, -1.2, 1.8, -1.8, 2.4, -2.4, Math.PI}) {
            var offset = direct.normalize().scale(distance).yRot((float) angle); int x = (int) Math.floor(npc.getX() + offset.x), z = (int) Math.floor(npc.getZ() + offset.z);
            if (!npc.level().hasChunkAt(new BlockPos(x, npc.getBlockY(), z))) continue;
            var candidate = RaidCamp.surface((ServerLevel) npc.level(), x, z);
            if (member != null && member.recentWaypoints.stream().anyMatch(waypoint -> waypoint.distSqr(candidate) < 16.0)) continue;
            if (tryMove(npc, candidate, speed)) return;
        }
        // After 10 failed attempts the waypoint memory is cleared so earlier spots may be reused.
        if (member != null && ++member.failedRouteAttempts >= 10) { member.recentWaypoints.clear(); member.failedRouteAttempts = 0; }
    }
    private static boolean tryMove(AutoGunOperator npc, BlockPos destination, double speed) {
        if (!RaidNavigation.walkable((ServerLevel) npc.level(), destination)) return false;
        var path = npc.getNavigation().createPath(destination, 0);
        // Rejects paths that cannot reach, or whose end lies within 1 block of the raider, since
        // those would not move it.
        if (path == null || !path.canReach() || path.getEndNode() == null ||
                npc.position().distanceToSqr(Vec3.atBottomCenterOf(path.getEndNode().asBlockPos())) < 1) return false;
        if (!npc.getNavigation().moveTo(path, speed)) return false;
        var raid = raid(npc); var member = raid == null ? null : member(raid, npc.getUUID()); if (member != null) member.routeWaypoint = destination;
        return true;
    }

    /**
     * Tests the nearest usable containers first, up to 16 per call. Each needs a walkable,
     * line-of-sight stand on one of 4 sides at 3 heights. A container with no stand is skipped for
     * 1200 game ticks.
     */
    private static void selectTarget(ServerLevel level, RaidData.Raid raid, RaidData.Member member, AutoGunOperator npc) {
        member.searchPending = false;
        var positions = new ArrayList<BlockPos>(raid.containers); positions.sort(Comparator.comparingDouble(p -> npc.distanceToSqr(Vec3.atCenterOf(p)))); int attempts = 0;
        for (var pos : positions) {
            if (member.unreachable.getOrDefault(pos, 0L) > level.getGameTime() || RaidStorage.choose(level, pos, raid.capacity - member.used) == null) continue;
            if (++attempts > 16) { member.searchPending = true; break; }
            for (var face : Direction.Plane.HORIZONTAL) for (int dy = -1; dy <= 1; dy++) {
                var stand = pos.relative(face).offset(0, dy, 0);
                if (!RaidNavigation.walkable(level, stand)) continue;
                var eye = Vec3.atBottomCenterOf(stand).add(0, npc.getEyeHeight(), 0);
                var hit = level.clip(new ClipContext(eye, Vec3.atCenterOf(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc));
                if (hit.getType() != HitResult.Type.MISS && !hit.getBlockPos().equals(pos)) continue;
                // Distant stands are accepted without a path check
                if (npc.distanceToSqr(Vec3.atCenterOf(stand)) <= 1024) {
                    var path = npc.getNavigation().createPath(stand, 0);
                    if (path == null || !path.canReach()) continue;
                }
                member.target = pos; member.approach = stand; return;
            }
            member.unreachable.put(pos, level.getGameTime() + 1200L);
        }
    }

    /**
     * Loads the chest chunks, collects camp loot and all cargo, removes every raider and gives the
     * items to recipient, dropping whatever does not fit.
     */
    public static void stop(ServerLevel level, RaidData.Raid raid, ServerPlayer recipient) {
        raid.campChests.forEach(p -> level.getChunk(p.getX() >> 4, p.getZ() >> 4));
        var stolen = RaidCamp.recover(level, raid);
        for (var member : raid.members) { stolen.addAll(member.cargo); member.cargo.clear(); member.dead = true; var entity = level.getEntity(member.id); if (entity != null) entity.discard(); }
        for (var stack : stolen) { var copy = stack.copy(); recipient.addItem(copy); if (!copy.isEmpty()) recipient.drop(copy, false); }
        raid.phase = RaidData.Phase.FINISHED; RaidData.get(level.getServer()).setDirty();
    }
}
