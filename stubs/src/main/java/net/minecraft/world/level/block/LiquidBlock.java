// Stand-in for Minecraft's LiquidBlock: a block that is a fluid source (water, lava); no collision, replaceable.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid) { super(Shapes.empty()); this.fluid = fluid; replaceable(); }

    /**
     * Always the full source; Minecraft's depends on the level property.
     */
    @Override public FluidState getFluidState(BlockState state) { return fluid.defaultFluidState(); }
}
