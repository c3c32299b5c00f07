// Stand-in for Create's boiler: a tank heated by a blaze burner below its controller, boiling water off into steam.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class BoilerData {
    /** Water boiled off per tick by an active boiler. */
    public static final int WATER_PER_TICK = 10;
    private final FluidTankBlockEntity tank;

    public BoilerData(FluidTankBlockEntity tank) { this.tank = tank; }

    /** Active while the blaze burner under the tank shows heat (its block state, refreshed by updateBlockState). */
    public boolean isActive() {
        return tank.getLevel() != null && tank.getLevel().getBlockEntity(tank.getBlockPos().below()) instanceof BlazeBurnerBlockEntity burner && burner.isHeating();
    }

    /** Boils water for one tick; true when steam was made. */
    public boolean tick() { return isActive() && tank.drainWater(WATER_PER_TICK) > 0; }

    /** Water input of the boiler's tank; other fluids are refused. */
    public IFluidHandler createHandler() {
        return new IFluidHandler() {
            @Override public int fill(FluidStack stack, FluidAction action) {
                if (stack.isEmpty() || stack.getFluid() != Fluids.WATER) return 0;
                return tank.addWater(stack.getAmount(), action == FluidAction.EXECUTE);
            }
        };
    }
}
