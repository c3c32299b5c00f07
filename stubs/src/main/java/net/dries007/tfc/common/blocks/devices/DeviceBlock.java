// Stand-in for TFC's DeviceBlock: a block with its own block entity (pot, barrel, vessel, ingot pile).
package net.dries007.tfc.common.blocks.devices;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DeviceBlock extends Block {
    private final BiFunction<BlockPos, BlockState, ? extends BlockEntity> blockEntity;

    public DeviceBlock(VoxelShape shape, BiFunction<BlockPos, BlockState, ? extends BlockEntity> blockEntity, Property<?>... properties) {
        super(shape, properties);
        this.blockEntity = blockEntity;
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return blockEntity.apply(pos, state); }
}
