// Stand-in for Aeronautics' steam vent block entity: lets the steam of the boiler tank below into the balloon.
package dev.eriksonn.aeronautics.content.blocks.hot_air.steam_vent;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SteamVentBlockEntity extends BlockEntity {
    public SteamVentBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    /** The controller of the boiler tank right below, or null. */
    public FluidTankBlockEntity getBoilerTank() {
        return level != null && level.getBlockEntity(worldPosition.below()) instanceof FluidTankBlockEntity tank ? tank.getControllerBE() : null;
    }

    /** Venting while the boiler below is active and has water left to boil. */
    public boolean isVenting() {
        FluidTankBlockEntity tank = getBoilerTank();
        return tank != null && tank.boiler.isActive() && tank.getWaterAmount() > 0;
    }
}
