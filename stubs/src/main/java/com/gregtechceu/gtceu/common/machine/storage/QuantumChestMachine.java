// Stand-in for GTCEu's QuantumChestMachine: bulk storage of a large amount of one item, seen as one slot.
package com.gregtechceu.gtceu.common.machine.storage;

import com.gregtechceu.gtceu.api.blockentity.MetaMachineBlockEntity;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class QuantumChestMachine extends MetaMachine {
    private final long capacity;
    private ItemStack stored = ItemStack.EMPTY;
    private long amount;

    /** One slot; its stack shows the whole stored amount (clamped to an int); extraction takes a stack at most. */
    private final IItemHandler handler = new IItemHandler() {
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return amount == 0 ? ItemStack.EMPTY : stored.copyWithCount((int) Math.min(Integer.MAX_VALUE, amount)); }

        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || amount > 0 && !ItemStack.isSameItemSameComponents(stored, stack)) return stack;
            int moved = (int) Math.min(stack.getCount(), capacity - amount);
            if (moved <= 0) return stack;
            if (!simulate) { if (amount == 0) stored = stack.copyWithCount(1); amount += moved; holder.setChanged(); }
            return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
        }

        @Override public ItemStack extractItem(int slot, int count, boolean simulate) {
            if (amount == 0 || count <= 0) return ItemStack.EMPTY;
            int taken = (int) Math.min(Math.min(count, stored.getMaxStackSize()), amount);
            ItemStack result = stored.copyWithCount(taken);
            if (!simulate) { amount -= taken; if (amount == 0) stored = ItemStack.EMPTY; holder.setChanged(); }
            return result;
        }
    };

    public QuantumChestMachine(MetaMachineBlockEntity holder, long capacity) { super(holder); this.capacity = capacity; }

    /** The item handler offered on a side (null side: from inside); covers are not modelled. */
    public IItemHandler getItemHandlerCap(Direction side, boolean useCoverCapability) { return handler; }
}
