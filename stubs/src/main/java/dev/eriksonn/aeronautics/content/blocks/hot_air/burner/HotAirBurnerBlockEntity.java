// Stand-in for Aeronautics' hot-air burner block entity: burns solid fuel one tick at a time to heat the balloon.
package dev.eriksonn.aeronautics.content.blocks.hot_air.burner;

import dev.obrifen.aeroburnerfuel.HotAirBurnerFuelStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HotAirBurnerBlockEntity extends BlockEntity implements HotAirBurnerFuelStorage {
    private int solidFuelTicks;
    private boolean fuelDirty;

    public HotAirBurnerBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override public int aeroBurnerFuel$getSolidFuelTicks() { return solidFuelTicks; }
    @Override public void aeroBurnerFuel$setSolidFuelTicks(int ticks) { solidFuelTicks = Math.max(0, ticks); }
    @Override public void aeroBurnerFuel$markFuelDirty() { fuelDirty = true; setChanged(); }
    public boolean isFuelDirty() { return fuelDirty; }

    public boolean isLit() { return solidFuelTicks > 0; }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { tag.putInt("SolidFuelTicks", solidFuelTicks); }

    /** One tick of burning. */
    public void burnTick() {
        if (solidFuelTicks > 0) { solidFuelTicks--; aeroBurnerFuel$markFuelDirty(); }
    }
}
