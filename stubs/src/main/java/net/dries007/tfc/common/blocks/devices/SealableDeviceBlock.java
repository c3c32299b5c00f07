// Stand-in for TFC's SealableDeviceBlock: a device (barrel, large vessel) that can be sealed shut.
package net.dries007.tfc.common.blocks.devices;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SealableDeviceBlock extends DeviceBlock {
    public static final BooleanProperty SEALED = BooleanProperty.create("sealed");

    public SealableDeviceBlock(VoxelShape shape, BiFunction<BlockPos, BlockState, ? extends BlockEntity> blockEntity) { super(shape, blockEntity, SEALED); }
}
