// Stand-in for Minecraft's Entity: position, box, motion with block collision, tags, persistent data, riding, saving.
package net.minecraft.world.entity;

import dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.extensions.IEntityExtension;

/**
 * Holds an entity's position, box, motion, tags, riding links and saved state in plain fields;
 * unlike Minecraft's Entity it has no numeric entity id, pose, fire or air, and its box always
 * takes the type's fixed size.
 */
public abstract class Entity implements IEntityExtension, EntityStickExtension, EntityMovementExtension {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    protected final EntityType<?> type;
    protected Level level;
    protected final RandomSource random = RandomSource.create();
    private UUID uuid = UUID.randomUUID();
    public int tickCount;
    public float fallDistance;
    /** Position at the start of the current tick. */
    public double xo, yo, zo;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround, invisible, sprinting;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Collection<ItemEntity> capturedDrops;
    private Vec3 plotPosition;
    private SubLevel trackingSubLevel;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public HolderLookup.Provider registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return DamageSources.INSTANCE; }

    /** One game tick: counts ticks and keeps a passenger on its vehicle. */
    public void tick() {
        // Minecraft's tick also runs baseTick for fire, fluids, portals and falling out of the
        // world, and its level moves passengers through rideTick; here only the old position, the
        // count and rider placement happen.
        xo = x; yo = y; zo = z;
        tickCount++;
        if (vehicle != null) {
            if (vehicle.isRemoved()) stopRiding();
            else vehicle.positionRider(this);
        }
    }

    // ---- position, rotation and box ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getY(double heightScale) { return y + getBbHeight() * heightScale; }
    public double getEyeY() { return y + getEyeHeight(); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() { return bb; }

    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        double w = getBbWidth() / 2.0;
        this.bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void moveTo(double x, double y, double z) { setPos(x, y, z); xo = x; yo = y; zo = z; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { moveTo(x, y, z); setYRot(yRot); setXRot(xRot); }
    public void teleportTo(double x, double y, double z) { stopRiding(); setPos(x, y, z); fallDistance = 0; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    /** Unit vector for pitch and yaw in degrees: yaw 0 faces +Z, positive pitch looks down. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public boolean onGround() { return onGround; }
    /** Height of a ledge this entity walks up without jumping. */
    public float maxUpStep() { return 0.0F; }

    /** Moves by the motion, stopped by block collision boxes (each block fills its cell up to its shape's top). */
    public void move(Vec3 motion) {
        AABB start = getBoundingBox();
        double dy = collide(start, 1, motion.y);
        AABB box = shift(start, 0, dy, 0);
        // X is always resolved before Z; Minecraft resolves the larger horizontal move first, so a
        // diagonal move into a corner can end differently.
        double dx = collide(box, 0, motion.x);
        box = shift(box, dx, 0, 0);
        double dz = collide(box, 2, motion.z);
        box = shift(box, 0, 0, dz);
        boolean landed = motion.y < 0 && dy != motion.y;
        if ((dx != motion.x || dz != motion.z) && (onGround || landed) && maxUpStep() > 0) {
            double up = collide(start, 1, maxUpStep());
            AABB stepped = shift(start, 0, up, 0);
            double sx = collide(stepped, 0, motion.x);
            stepped = shift(stepped, sx, 0, 0);
            double sz = collide(stepped, 2, motion.z);
            stepped = shift(stepped, 0, 0, sz);
            stepped = shift(stepped, 0, collide(stepped, 1, -up), 0);
            if (sx * sx + sz * sz > dx * dx + dz * dz + 1.0E-7) { box = stepped; dx = sx; dz = sz; dy = stepped.minY - start.minY; landed = true; }
        }
        setPos((box.minX + box.maxX) / 2.0, box.minY, (box.minZ + box.maxZ) / 2.0);
        onGround = landed;
        if (landed) fallDistance = 0;
        else if (dy < 0) fallDistance -= (float) dy;
        deltaMovement = new Vec3(dx != motion.x ? 0 : deltaMovement.x, dy != motion.y ? 0 : deltaMovement.y, dz != motion.z ? 0 : deltaMovement.z);
    }

    private static AABB shift(AABB b, double dx, double dy, double dz) {
        return new AABB(b.minX + dx, b.minY + dy, b.minZ + dz, b.maxX + dx, b.maxY + dy, b.maxZ + dz);
    }

    /** How far the box can move along the axis (0 x, 1 y, 2 z) before touching a block. */
    private double collide(AABB box, int axis, double delta) {
        // Only blocks are checked; Minecraft also stops movement at the world border and at
        // entities with collision boxes, such as boats.
        if (delta == 0 || level == null) return delta;
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        double[] lo = min.clone(), hi = max.clone();
        if (delta < 0) lo[axis] += delta; else hi[axis] += delta;
        for (int bx = (int) Math.floor(lo[0]); bx <= (int) Math.floor(hi[0] - 1.0E-7); bx++)
            for (int by = (int) Math.floor(lo[1]); by <= (int) Math.floor(hi[1] - 1.0E-7); by++)
                for (int bz = (int) Math.floor(lo[2]); bz <= (int) Math.floor(hi[2] - 1.0E-7); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (shape.isEmpty()) continue;
                    double[] cmin = {bx, by, bz}, cmax = {bx + 1, by + shape.max(Direction.Axis.Y), bz + 1};
                    boolean overlaps = true;
                    for (int other = 0; other < 3; other++)
                        if (other != axis && (cmax[other] <= min[other] + 1.0E-7 || cmin[other] >= max[other] - 1.0E-7)) overlaps = false;
                    if (!overlaps) continue;
                    if (delta > 0 && cmin[axis] >= max[axis] - 1.0E-7) delta = Math.min(delta, cmin[axis] - max[axis]);
                    else if (delta < 0 && cmax[axis] <= min[axis] + 1.0E-7) delta = Math.max(delta, cmax[axis] - min[axis]);
                }
        return delta;
    }

    /** True while the lower part of the body is in water or lava. */
    public boolean isInWater() {
        // Lava counts here too, unlike Minecraft, where isInWater is false in lava; and only the
        // one block at this height is sampled, not the whole box.
        FluidState fluid = level.getFluidState(BlockPos.containing(x, y + Math.min(0.4, getBbHeight() / 2.0), z));
        return !fluid.isEmpty();
    }

    // ---- life ----
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        // Only marks the entity; it stays in the level's map until the next ServerLevel tick
        // sweeps removed entities, whereas Minecraft's level drops it through a callback at once.
        removalReason = reason;
        ejectPassengers();
        stopRiding();
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    /** Plain entities take no damage. */
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    /** No teams here: only subclasses name allies. */
    public boolean isAlliedTo(Entity other) { return false; }

    // ---- names, tags, persistent data ----
    public Component getName() { return customName != null ? customName : Component.literal(String.valueOf(EntityType.getKey(type)).replaceFirst("^.*:", "")); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public String getScoreboardName() { return uuid.toString(); }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    /** NeoForge's per-entity data, saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- riding ----
    public boolean startRiding(Entity vehicle) {
        // Unlike Minecraft, this accepts remounting the current vehicle and a vehicle that already
        // rides this entity, and asks neither canAddPassenger nor NeoForge's mount event.
        if (vehicle == this || vehicle == null || vehicle.isRemoved()) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void ejectPassengers() { for (Entity passenger : new ArrayList<>(passengers)) passenger.stopRiding(); }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    /** Puts a passenger on top of this entity. */
    protected void positionRider(Entity passenger) { passenger.setPos(x, y + getBbHeight() * 0.75, z); }

    // ---- drops ----
    /** While a collection is set (during death), spawned drops go into it instead of the level; returns the previous one. */
    public Collection<ItemEntity> captureDrops(Collection<ItemEntity> drops) {
        Collection<ItemEntity> previous = capturedDrops;
        capturedDrops = drops;
        return previous;
    }

    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setDefaultPickUpDelay();
        if (capturedDrops != null) { capturedDrops.add(item); return item; }
        return level.addFreshEntity(item) ? item : null;
    }

    // ---- saving ----
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only position, rotation, UUID, name, tags and NeoForge data are written; Minecraft also
        // saves motion, fall distance, fire, air, on-ground and more.
        ListTag pos = new ListTag();
        for (double v : new double[]{x, y, z}) pos.add(DoubleTag.valueOf(v));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putUUID("UUID", uuid);
        // The name is stored as plain text, where Minecraft stores it as JSON component text, so
        // styling is lost and load rebuilds a literal.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) { setYRot(rotation.getFloat(0)); setXRot(rotation.getFloat(1)); }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }


    protected abstract void addAdditionalSaveData(CompoundTag tag);
    protected abstract void readAdditionalSaveData(CompoundTag tag);

    // ---- Sable's entity extensions (plain fields) ----
    @Override public Vec3 sable$getPlotPosition() { return plotPosition; }
    @Override public void sable$setPlotPosition(Vec3 plotPosition) { this.plotPosition = plotPosition; }
    @Override public SubLevel sable$getTrackingSubLevel() { return trackingSubLevel; }
    @Override public void sable$setTrackingSubLevel(SubLevel subLevel) { this.trackingSubLevel = subLevel; }

    @Override
    public String toString() {
        // Shows the UUID where Minecraft shows the numeric entity id, and leaves out the level.
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + uuid + ", " + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
