// Stand-in for TFC's IngotPileBlock: a pile of 1 to 64 ingots whose count is a block state property.
package net.dries007.tfc.common.blocks.devices;

import net.dries007.tfc.common.blockentities.IngotPileBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IngotPileBlock extends DeviceBlock {
    public static final int MAX = 64;
    public static final IntegerProperty COUNT = IntegerProperty.create("count", 1, MAX);

    public IngotPileBlock() { super(Shapes.block(), IngotPileBlockEntity::new, COUNT); }

    public IntegerProperty getCountProperty() { return COUNT; }

    /** Eight ingots make one layer of an eighth of a block. */
    @Override public VoxelShape getCollisionShape(BlockState state) { return Shapes.box(0, 0, 0, 1, Math.ceil(state.getValue(COUNT) / 8.0) / 8.0, 1); }
}
