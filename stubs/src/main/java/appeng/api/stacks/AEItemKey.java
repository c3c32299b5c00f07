// Stand-in for AE2's AEItemKey: an item with its components, without a count.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    private final ItemStack template;

    private AEItemKey(ItemStack stack) { this.template = stack.copyWithCount(1); }

    /** Null for an empty stack, as nothing can be stored for it. */
    public static AEItemKey of(ItemStack stack) { return stack == null || stack.isEmpty() ? null : new AEItemKey(stack); }
    public ItemStack toStack(int count) { return count <= 0 ? ItemStack.EMPTY : template.copyWithCount(count); }
    @Override public boolean equals(Object o) { return o instanceof AEItemKey k && ItemStack.isSameItemSameComponents(template, k.template); }
    @Override public int hashCode() { return template.getItem().hashCode(); }
    @Override public String toString() { return template.getItem().toString(); }
}
