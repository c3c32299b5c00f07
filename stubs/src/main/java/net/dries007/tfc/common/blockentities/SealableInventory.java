// Stand-in for the inventory of TFC's sealable devices: items go neither in nor out while the device is sealed.
package net.dries007.tfc.common.blockentities;

import net.dries007.tfc.common.blocks.devices.SealableDeviceBlock;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class SealableInventory extends ItemStackHandler {
    protected final BlockEntity owner;

    public SealableInventory(BlockEntity owner, int slots) { super(slots); this.owner = owner; }

    public boolean isSealed() { BlockState s = owner.getBlockState(); return s.hasProperty(SealableDeviceBlock.SEALED) && s.getValue(SealableDeviceBlock.SEALED); }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return isSealed() ? stack : super.insertItem(slot, stack, simulate); }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return isSealed() ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate); }
    @Override protected void onContentsChanged(int slot) { owner.setChanged(); }
}
