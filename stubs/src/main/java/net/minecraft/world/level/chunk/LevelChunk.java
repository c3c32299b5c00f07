// Stand-in for Minecraft's LevelChunk: one 16x16 column of the flat world; stores the changed blocks and the block entities.
package net.minecraft.world.level.chunk;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    /** The flat generator: bedrock floor, stone, dirt 60..62, grass_block at 63 (sea level), air above; Sable's plot area is void. */
    public static final int SURFACE_Y = 63;
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Per column (x & 15, z & 15): the highest changed y. */
    private final int[] tops = new int[256];

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; Arrays.fill(tops, Integer.MIN_VALUE); }

    public ChunkPos getPos() { return pos; }
    public Level getLevel() { return level; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = changed.get(pos);
        if (state != null) return state;
        int y = pos.getY();
        if (pos.getX() >= SubLevelContainer.FIRST_PLOT_X) return Blocks.AIR.defaultBlockState();
        return (y <= level.getMinBuildHeight() ? Blocks.BEDROCK : y < 60 ? Blocks.STONE : y < SURFACE_Y ? Blocks.DIRT : y == SURFACE_Y ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    /** Stores the state and returns the previous one (block entities are handled by the level). */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moving) {
        // The moving argument is ignored in this stub.
        BlockState old = getBlockState(pos);
        changed.put(pos.immutable(), state);
        int column = (pos.getX() & 15) + (pos.getZ() & 15) * 16;
        tops[column] = Math.max(tops[column], pos.getY());
        return old;
    }

    /** y of the first block above the highest one that counts for the heightmap type. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(SURFACE_Y, tops[(x & 15) + (z & 15) * 16]);
        for (int y = Math.min(top, level.getMaxBuildHeight() - 1); y >= level.getMinBuildHeight(); y--) {
            BlockState s = getBlockState(new BlockPos(x, y, z));
            boolean solid = !s.getCollisionShape(level, new BlockPos(x, y, z)).isEmpty();
            boolean counts = switch (type) {
                case WORLD_SURFACE -> !s.isAir();
                // Leaves count here too, unlike Minecraft's MOTION_BLOCKING_NO_LEAVES, which skips
                // them.
                case MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES -> solid || !s.getFluidState().isEmpty();
                case OCEAN_FLOOR -> solid;
            };
            if (counts) return y + 1;
        }
        return level.getMinBuildHeight();
    }
}
