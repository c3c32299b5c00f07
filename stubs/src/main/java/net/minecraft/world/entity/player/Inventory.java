// Stand-in for Minecraft's player Inventory: 36 slots, 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> slots(int size) { return new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }

    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    /** Slots 0-35 the main inventory, 36-39 armour (feet to head), 40 the off hand. */
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return slot < 36 ? items.get(slot) : slot < 40 ? armor.get(slot - 36) : offhand.get(0);
    }

    public void setItem(int slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.EMPTY : stack;
        if (slot < 0 || slot >= getContainerSize()) return;
        if (slot < 36) items.set(slot, value);
        else if (slot < 40) armor.set(slot - 36, value);
        else offhand.set(0, value);
    }

    public ItemStack getSelected() { return items.get(selected); }

    /** Merges into matching stacks, then fills free slots; the stack shrinks by what was added. True if anything was added. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        // Merges only into the 36 main slots, in index order; Minecraft first tries the selected
        // slot, then the off hand.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, stack)) continue;
            int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
            if (moved > 0) { here.grow(moved); stack.shrink(moved); }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (!items.get(i).isEmpty()) continue;
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(i, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        return stack.getCount() < before;
    }
}
