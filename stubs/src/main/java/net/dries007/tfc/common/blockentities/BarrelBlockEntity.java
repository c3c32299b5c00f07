// Stand-in for TFC's BarrelBlockEntity: a sealable barrel with item slots and a fluid tank.
package net.dries007.tfc.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class BarrelBlockEntity extends SealableDeviceBlockEntity<BarrelBlockEntity.BarrelInventory> {
    public static final int CAPACITY = 10_000;

    /** Three item slots and one tank of up to 10000 mB of a single fluid. */
    public static class BarrelInventory extends SealableInventory implements IFluidHandler {
        private FluidStack fluid = FluidStack.EMPTY;

        public BarrelInventory(BlockEntity owner) { super(owner, 3); }

        public FluidStack getFluid() { return fluid; }

        @Override public int fill(FluidStack resource, FluidAction action) {
            if (isSealed() || resource.isEmpty() || !fluid.isEmpty() && fluid.getFluid() != resource.getFluid()) return 0;
            int accepted = Math.min(resource.getAmount(), CAPACITY - fluid.getAmount());
            if (accepted > 0 && action.execute()) { fluid = resource.copyWithAmount(fluid.getAmount() + accepted); owner.setChanged(); }
            return accepted;
        }
    }

    public BarrelBlockEntity(BlockPos pos, BlockState state) { super(pos, state, BarrelInventory::new); }
}
