// Stand-in for Minecraft's Level: blocks over a flat generator, block entities, entities, loaded chunks, clip.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** Chunks within this many chunks of a player are loaded (a dedicated server's default). */
    public static final int VIEW_DISTANCE = 10;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    protected long gameTime;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, long seed) {
        this.dimension = dimension;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() { return false; }
    public ResourceKey<Level> dimension() { return dimension; }
    public MinecraftServer getServer() { return null; }
    /**
     * Always empty here, while a game level exposes the server's loaded registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public long getGameTime() { return gameTime; }
    /**
     * The overworld's bounds apply to every dimension here; the game reads them from the dimension
     * type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }

    // ---- chunks ----
    /** The chunk object (created on first use); does not load it. */
    protected LevelChunk chunk(int x, int z) { return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z))); }
    public LevelChunk getChunk(int x, int z) { return chunk(x, z); }
    public LevelChunk getChunkAt(BlockPos pos) { return chunk(pos.getX() >> 4, pos.getZ() >> 4); }
    /** Loaded: within VIEW_DISTANCE chunks of a player (subclasses add ticketed chunks). */
    public boolean hasChunk(int x, int z) {
        // Computed on each call from living players by square distance, not from chunk tickets: a
        // player in chunk x 0 keeps chunks -10 to 10 loaded.
        for (Player p : players()) {
            BlockPos at = p.blockPosition();
            if (!p.isRemoved() && Math.max(Math.abs((at.getX() >> 4) - x), Math.abs((at.getZ() >> 4) - z)) <= VIEW_DISTANCE) return true;
        }
        return false;
    }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    // ---- blocks ----
    @Override public BlockState getBlockState(BlockPos pos) { return getChunkAt(pos).getBlockState(pos); }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return getChunkAt(pos).getBlockEntity(pos); }

    /** Places state; a new block gets a fresh block entity (the old one is removed), a state change keeps it. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored, so no neighbour updates or client notifications happen, where the
        // game's flag bits choose these.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old.equals(state)) return false;
        BlockEntity be = chunk.getBlockEntity(pos);
        if (be != null && old.getBlock() == state.getBlock()) { be.setBlockState(state); return true; }
        if (be != null) { be.setRemoved(); chunk.getBlockEntities().remove(pos); }
        BlockEntity created = state.getBlock().newBlockEntity(pos.immutable(), state);
        if (created != null) { created.setLevel(this); chunk.getBlockEntities().put(pos.immutable(), created); }
        return true;
    }
    /**
     * Always leaves air and ignores moving; the game leaves the block's fluid, so a waterlogged
     * block turns to water.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public int getHeight(Heightmap.Types type, int x, int z) { return chunk(x >> 4, z >> 4).getHeight(type, x, z); }

    /** World-placed collision shapes of the blocks that intersect box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> result = new ArrayList<>();
        // entity is ignored: each block gives its plain collision shape, where the game asks for
        // it in the entity's collision context.
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++)
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++)
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos).move(x, y, z);
                    if (shape.toAabbs().stream().anyMatch(box::intersects)) result.add(shape);
                }
        return result;
    }
    public boolean noCollision(Entity entity, AABB box) { return !getBlockCollisions(entity, box).iterator().hasNext(); }

    /** Steps block by block from the start to the end of the segment; the first shape (or fluid) it enters is the hit. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        BlockPos pos = BlockPos.containing(from), end = BlockPos.containing(to);
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        for (int steps = 0; steps < 16384; steps++) {
            BlockHitResult hit = clipBlock(context, new BlockPos(x, y, z));
            if (hit != null) return hit;
            if (x == end.getX() && y == end.getY() && z == end.getZ()) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += tdy; }
            else { if (tz > 1) break; z += sz; tz += tdz; }
        }
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z).getOpposite(), end);
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos) {
        BlockState state = getBlockState(pos);
        BlockHitResult block = state.getCollisionShape(this, pos, context.collisionContext()).clip(context.getFrom(), context.getTo(), pos);
        FluidState fluid = state.getFluidState();
        boolean fluidStops = !fluid.isEmpty() && (context.fluid() == ClipContext.Fluid.ANY || context.fluid() == ClipContext.Fluid.SOURCE_ONLY && fluid.isSource());
        // A stopping fluid is clipped as a full cube here; the game uses the fluid's own shape,
        // usually lower than a block.
        BlockHitResult wet = fluidStops ? Shapes.block().clip(context.getFrom(), context.getTo(), pos) : null;
        if (block == null || wet == null) return block != null ? block : wet;
        return context.getFrom().distanceToSqr(wet.getLocation()) < context.getFrom().distanceToSqr(block.getLocation()) ? wet : block;
    }

    /** What the block at pos exposes for a NeoForge block capability, or null. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** The stand-in has no listeners for sounds: nothing is played. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    // ---- entities ----
    /** Posts EntityJoinLevelEvent; unless cancelled (or the UUID is taken) the entity is added. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        Object event = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        if (event instanceof ICancellableEvent c && c.isCanceled()) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }
    /** Entities in loaded chunks count; others wait unloaded. */
    protected boolean isActive(Entity e) { return !e.isRemoved() && isLoaded(e.blockPosition()); }
    public Entity getEntity(UUID id) { Entity e = entities.get(id); return e != null && isActive(e) ? e : null; }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> result = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && isActive(e) && e.getBoundingBox().intersects(box) && filter.test(e)) result.add(e);
        return result;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity e : getEntities(null, box, type::isInstance)) if (filter.test(type.cast(e))) result.add(type.cast(e));
        return result;
    }
    public List<? extends Player> players() {
        return entities.values().stream().filter(e -> e instanceof Player && !e.isRemoved()).map(e -> (Player) e).toList();
    }
    /** Nearest player to (x, y, z) that conditions accept as a target of entity. */
    public Player getNearestPlayer(TargetingConditions conditions, LivingEntity entity, double x, double y, double z) {
        Player best = null; double bestDistance = Double.MAX_VALUE;
        for (Player p : players()) {
            double distance = p.position().distanceToSqr(x, y, z);
            if (distance < bestDistance && conditions.test(entity, p)) { best = p; bestDistance = distance; }
        }
        return best;
    }
}
