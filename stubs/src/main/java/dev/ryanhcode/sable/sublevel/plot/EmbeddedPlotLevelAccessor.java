// Stand-in for Sable's embedded plot accessor: reads blocks and block entities of one plot by plot coordinates.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EmbeddedPlotLevelAccessor {
    private final LevelPlot plot;

    public EmbeddedPlotLevelAccessor(LevelPlot plot) { this.plot = plot; }

    public BlockState getBlockState(BlockPos pos) { return plot.contains(pos) ? plot.getLevel().getBlockState(pos) : Blocks.AIR.defaultBlockState(); }
    public BlockEntity getBlockEntity(BlockPos pos) { return plot.contains(pos) ? plot.getLevel().getBlockEntity(pos) : null; }
}
