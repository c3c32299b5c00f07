// Stand-in for Minecraft's DoorBlock: a one-block door; closed it is a thin panel on its facing side, open it lets bodies through.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    private static final double T = 3 / 16.0;

    public DoorBlock() { super(Shapes.block(), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN); }

    public boolean isOpen(BlockState state) { return state.getValue(BlockStateProperties.OPEN); }

    public void setOpen(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (state.is(this) && isOpen(state) != open) level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), 10);
    }

    @Override public VoxelShape getCollisionShape(BlockState state) {
        // An open door has no collision here, unlike Minecraft's door, which keeps a thin panel
        // along its hinge side when open.
        if (isOpen(state)) return Shapes.empty();
        return switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            case SOUTH -> Shapes.box(0, 0, 0, 1, 1, T);
            case WEST -> Shapes.box(1 - T, 0, 0, 1, 1, 1);
            case EAST -> Shapes.box(0, 0, 0, T, 1, 1);
            default -> Shapes.box(0, 0, 1 - T, 1, 1, 1);
        };
    }
}
