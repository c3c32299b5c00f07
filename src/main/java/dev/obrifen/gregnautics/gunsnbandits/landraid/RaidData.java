/*
 * Persists land raid state as saved data in the overworld's storage under gregnautics_land_raids.
 * This covers each raid with its members, plus each owner's cooldown, progress and recorded base.
 * get loads or creates the single instance, load rebuilds it from NBT, and save writes the same
 * keys, so renaming a key on one side requires renaming it on the other. Fields marked transient,
 * and any field save does not write, return to their initial values after a reload.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class RaidData extends SavedData {
    /**
     * Phases are stored by name, so renaming or removing a constant makes Phase.valueOf throw when
     * loading saves that use it.
     */
    public enum Phase {
        APPROACH, STEAL, FIGHT, RETREAT, CAMP, EXPIRED, FINISHED, RECOVERY
    }

    /**
     * Only id, boss, dead, deposited, used, last and the non-empty cargo stacks survive a save.
     * The route and targeting fields below start fresh after a reload.
     */
    public static final class Member {
        public UUID id;
        public boolean boss;
        public boolean dead;
        public boolean deposited;
        public int used;
        public BlockPos last = BlockPos.ZERO;
        public List<ItemStack> cargo = new ArrayList<>();
        public transient BlockPos target, approach;
        public transient int working, stuck;
        public transient Vec3 approachLastPosition;
        public transient BlockPos routeTarget, routeWaypoint;
        public transient Vec3 routeLastPosition;
        public transient int routeStillTicks;
        public transient long nextRoutePlanTick;
        public transient int failedRouteAttempts;
        public transient ArrayDeque<BlockPos> landRoute = new ArrayDeque<>();
        public transient RaidMovementPolicy.Progress routeProgress = new RaidMovementPolicy.Progress();
        public transient ArrayDeque<BlockPos> recentWaypoints = new ArrayDeque<>();
        public transient boolean searchPending;
        public transient Map<BlockPos, Long> unreachable = new HashMap<>();
    }

    /**
     * save does not write containers, debug or the transient counters, so after a reload
     * containers is empty and debug is false.
     */
    public static final class Raid {
        public UUID id, owner;
        public String dimension;
        public BlockPos base, camp;
        public int radius, capacity, tier, retreatTicks;
        public transient int refresh;
        public Phase phase = Phase.APPROACH;
        public List<Member> members = new ArrayList<>();
        public List<BlockPos> containers = new ArrayList<>(), campChests = new ArrayList<>();
        public Set<UUID> defeated = new HashSet<>();
        public long remaining, lastCalendar;
        public transient int buildingTicks;
        public transient long nextCampRouteCheck;
        public boolean built, debug;
        public String reason = "";

        /**
         * Every phase except FINISHED and EXPIRED counts as active, including CAMP and RECOVERY.
         */
        public boolean active() { return phase != Phase.FINISHED && phase != Phase.EXPIRED; }
    }

    /**
     * Keyed by raid id. Insertion order is kept, so save writes raids in the order they were added
     * and load restores that order.
     */
    public final Map<UUID, Raid> raids = new LinkedHashMap<>();
    /**
     * These four maps are keyed by owner UUID and saved together as one entry per owner.
     */
    public final Map<UUID, Long> cooldowns = new HashMap<>();
    public final Map<UUID, Integer> progress = new HashMap<>();
    public final Map<UUID, BlockPos> bases = new HashMap<>();
    public final Map<UUID, String> baseDimensions = new HashMap<>();

    /**
     * Always uses the overworld's storage, so raids in every dimension share one instance. The
     * factory passes null for data fixing.
     */
    public static RaidData get(MinecraftServer s) {
        return s.overworld().getDataStorage().computeIfAbsent(new Factory<>(RaidData::new, RaidData::load, null), "gregnautics_land_raids");
    }

    /**
     * Positions are packed longs decoded with BlockPos.of, matching the asLong calls in save.
     */
    public static RaidData load(CompoundTag t, HolderLookup.Provider p) {
        RaidData d = new RaidData();
        for (Tag raidTag : t.getList("raids", Tag.TAG_COMPOUND)) {
            CompoundTag r = (CompoundTag) raidTag;
            Raid raid = new Raid();
            raid.id = r.getUUID("id"); raid.owner = r.getUUID("owner"); raid.dimension = r.getString("dimension");
            raid.base = BlockPos.of(r.getLong("base")); raid.camp = BlockPos.of(r.getLong("camp")); raid.radius = r.getInt("radius");
            raid.capacity = r.getInt("capacity"); raid.phase = Phase.valueOf(r.getString("phase")); raid.tier = r.getInt("tier"); raid.retreatTicks = r.getInt("retreatTicks"); raid.remaining = r.getLong("remaining"); raid.lastCalendar = r.getLong("calendar");
            raid.built = r.getBoolean("built"); raid.reason = r.getString("reason");
            for (long pos : r.getLongArray("chests")) raid.campChests.add(BlockPos.of(pos));
            for (Tag key : r.getList("defeated", Tag.TAG_COMPOUND)) raid.defeated.add(((CompoundTag) key).getUUID("id"));
            // Cargo stacks that decode as empty are dropped, so a loaded member's cargo holds only
            // non-empty stacks.
            for (Tag memberTag : r.getList("members", Tag.TAG_COMPOUND)) { CompoundTag m = (CompoundTag) memberTag; Member me = new Member(); me.id = m.getUUID("id"); me.boss = m.getBoolean("boss"); me.dead = m.getBoolean("dead"); me.deposited = m.getBoolean("deposited"); me.used = m.getInt("used"); me.last = BlockPos.of(m.getLong("last")); for (Tag st : m.getList("cargo", Tag.TAG_COMPOUND)) me.cargo.add(ItemStack.parseOptional(p, (CompoundTag) st)); me.cargo.removeIf(ItemStack::isEmpty); raid.members.add(me); }
            d.raids.put(raid.id, raid);
        }
        // Base and dimension are restored only when a base key was written. Cooldown and progress
        // are always put into their maps.
        for (Tag ownerTag : t.getList("owners", Tag.TAG_COMPOUND)) { CompoundTag o = (CompoundTag) ownerTag; UUID id = o.getUUID("id"); d.cooldowns.put(id, o.getLong("cooldown")); d.progress.put(id, o.getInt("progress")); if (o.contains("base")) { d.bases.put(id, BlockPos.of(o.getLong("base"))); d.baseDimensions.put(id, o.getString("dimension")); } }
        return d;
    }

    /**
     * Camp chests are stored as one long array, and defeated ids as a list of compounds each
     * holding id.
     */
    public CompoundTag save(CompoundTag t, HolderLookup.Provider p) {
        ListTag raidsTag = new ListTag();
        for (Raid r : raids.values()) { CompoundTag o = new CompoundTag(); o.putUUID("id", r.id); o.putUUID("owner", r.owner); o.putString("dimension", r.dimension); o.putLong("base", r.base.asLong()); o.putLong("camp", r.camp.asLong()); o.putInt("radius", r.radius); o.putInt("capacity", r.capacity); o.putString("phase", r.phase.name()); o.putLong("remaining", r.remaining); o.putLong("calendar", r.lastCalendar); o.putBoolean("built", r.built); o.putInt("tier", r.tier); o.putInt("retreatTicks", r.retreatTicks); o.putString("reason", r.reason); o.putLongArray("chests", r.campChests.stream().mapToLong(BlockPos::asLong).toArray()); ListTag defeated = new ListTag(); for (UUID id : r.defeated) { CompoundTag key = new CompoundTag(); key.putUUID("id", id); defeated.add(key); } o.put("defeated", defeated); ListTag members = new ListTag(); for (Member m : r.members) { CompoundTag me = new CompoundTag(); me.putUUID("id", m.id); me.putBoolean("boss", m.boss); me.putBoolean("dead", m.dead); me.putBoolean("deposited", m.deposited); me.putInt("used", m.used); me.putLong("last", m.last.asLong()); ListTag cargo = new ListTag(); for (ItemStack s : m.cargo) if (!s.isEmpty()) cargo.add(s.save(p)); me.put("cargo", cargo); members.add(me); } o.put("members", members); raidsTag.add(o); } t.put("raids", raidsTag);
        // Writes one entry for each UUID found in cooldowns, bases or progress, filling any
        // missing cooldown or progress with 0. For example, an owner present only in bases is
        // saved with cooldown 0 and progress 0, and after load has explicit zero entries in both
        // maps.
        ListTag owners = new ListTag(); Set<UUID> ids = new HashSet<>(cooldowns.keySet()); ids.addAll(bases.keySet()); ids.addAll(progress.keySet()); for (UUID id : ids) { CompoundTag o = new CompoundTag(); o.putUUID("id", id); o.putLong("cooldown", cooldowns.getOrDefault(id, 0L)); o.putInt("progress", progress.getOrDefault(id, 0)); if (bases.containsKey(id)) { o.putLong("base", bases.get(id).asLong()); o.putString("dimension", baseDimensions.get(id)); } owners.add(o); } t.put("owners", owners); return t;
    }
}
