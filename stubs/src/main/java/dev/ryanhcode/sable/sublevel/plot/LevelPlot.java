// Stand-in for Sable's plot: a square block region of the ordinary level that holds one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelPlot {
    private final Level level;
    private final BlockPos origin;
    private final int size;
    private final Set<BlockPos> placed = new LinkedHashSet<>();
    private final EmbeddedPlotLevelAccessor accessor = new EmbeddedPlotLevelAccessor(this);

    public LevelPlot(Level level, BlockPos origin, int size) {
        this.level = level;
        this.origin = origin;
        this.size = size;
    }

    public Level getLevel() { return level; }
    public BlockPos getOrigin() { return origin; }
    /** Any height inside the plot's x/z square. */
    public boolean contains(BlockPos pos) {
        return pos.getX() >= origin.getX() && pos.getX() < origin.getX() + size && pos.getZ() >= origin.getZ() && pos.getZ() < origin.getZ() + size;
    }
    public Set<BlockPos> getPlacedBlocks() { return placed; }
    public EmbeddedPlotLevelAccessor getEmbeddedLevelAccessor() { return accessor; }

    /** Places a block (plot coordinates are level coordinates inside the plot). */
    public void setBlock(BlockPos pos, BlockState state) {
        if (!contains(pos)) throw new IllegalArgumentException("Outside plot: " + pos);
        level.setBlock(pos, state, 3);
        placed.add(pos);
    }

    public void clear() {
        for (BlockPos pos : placed) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        placed.clear();
    }
}
