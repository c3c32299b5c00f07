// Stand-in for Minecraft's ChestBlock: a block holding a 27-slot container block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChestBlock extends Block {
    /**
     * Only facing here; the game's chest also has type and waterlogged.
     */
    public ChestBlock(VoxelShape shape) { super(shape, BlockStateProperties.HORIZONTAL_FACING); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
}
