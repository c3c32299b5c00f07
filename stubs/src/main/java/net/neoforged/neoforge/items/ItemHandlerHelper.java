// Stand-in for NeoForge's ItemHandlerHelper: inserting a stack into the fitting slots of an inventory.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() { }

    /** Tops up slots holding the same item first, then uses empty slots; returns the remainder. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) return stack;
        for (int slot = 0; slot < inventory.getSlots() && !stack.isEmpty(); slot++)
            if (ItemStack.isSameItemSameComponents(inventory.getStackInSlot(slot), stack)) stack = inventory.insertItem(slot, stack, simulate);
        for (int slot = 0; slot < inventory.getSlots() && !stack.isEmpty(); slot++)
            if (inventory.getStackInSlot(slot).isEmpty()) stack = inventory.insertItem(slot, stack, simulate);
        return stack;
    }
}
