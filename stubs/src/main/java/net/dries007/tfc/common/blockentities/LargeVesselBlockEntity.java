// Stand-in for TFC's LargeVesselBlockEntity: a sealable ceramic vessel of nine item slots.
package net.dries007.tfc.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LargeVesselBlockEntity extends SealableDeviceBlockEntity<SealableInventory> {
    public LargeVesselBlockEntity(BlockPos pos, BlockState state) { super(pos, state, be -> new SealableInventory(be, 9)); }
}
