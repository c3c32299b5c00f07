// Stand-in for TFC's IngotPileBlockEntity: the ingots piled in one block, one entry per ingot, saved as "stacks".
package net.dries007.tfc.common.blockentities;

import java.util.ArrayList;
import java.util.List;
import net.dries007.tfc.common.blocks.devices.IngotPileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class IngotPileBlockEntity extends BlockEntity {
    private final List<ItemStack> stacks = new ArrayList<>();

    public IngotPileBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    /** Adds one ingot on top, as a player placing an ingot does; the block's count follows. */
    public boolean addIngot(ItemStack stack) {
        if (stack.isEmpty() || stacks.size() >= IngotPileBlock.MAX) return false;
        stacks.add(stack.copyWithCount(1));
        if (level != null && getBlockState().getBlock() instanceof IngotPileBlock block)
            level.setBlock(worldPosition, getBlockState().setValue(block.getCountProperty(), stacks.size()), 3);
        setChanged();
        return true;
    }

    /** Takes the top (last added) ingot; empty when the pile is empty. */
    public ItemStack removeIngot() { return stacks.isEmpty() ? ItemStack.EMPTY : stacks.removeLast(); }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) list.add(stack.save(registries));
        tag.put("stacks", list);
    }
}
