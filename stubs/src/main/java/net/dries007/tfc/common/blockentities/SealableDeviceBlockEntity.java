// Stand-in for the shared part of TFC's sealable devices (barrels, large vessels): when they were sealed.
package net.dries007.tfc.common.blockentities;

import java.util.function.Function;
import net.dries007.tfc.common.blocks.devices.SealableDeviceBlock;
import net.dries007.tfc.util.calendar.Calendars;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SealableDeviceBlockEntity<C extends SealableInventory> extends InventoryBlockEntity<C> {
    /** Calendar tick the device was sealed at, or -1 while open. */
    private long sealedTick = -1;

    protected SealableDeviceBlockEntity(BlockPos pos, BlockState state, Function<InventoryBlockEntity<C>, C> inventory) { super(pos, state, inventory); }

    public long getSealedTick() { return sealedTick; }

    /** The level swaps the state when the block is sealed or opened. */
    @Override public void setBlockState(BlockState state) {
        boolean wasSealed = inventory.isSealed();
        super.setBlockState(state);
        if (!wasSealed && state.hasProperty(SealableDeviceBlock.SEALED) && state.getValue(SealableDeviceBlock.SEALED)) sealedTick = Calendars.SERVER.getCalendarTicks();
    }

    /** Opening the device ends its sealed period. */
    public void onUnseal() { sealedTick = -1; setChanged(); }
}
