// Stand-in for NeoForge's IItemHandler: an inventory of slots items go into and come out of.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();
    ItemStack getStackInSlot(int slot);
    /** Returns what did not fit; the inventory changes only when simulate is false. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);
    /** Returns what was (or would be) taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
