// Stand-in for TFC's InventoryBlockEntity: a block entity holding an item inventory.
package net.dries007.tfc.common.blockentities;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

public abstract class InventoryBlockEntity<C extends IItemHandler> extends BlockEntity {
    /**
     * Not saved or loaded in this stub, unlike TFC's, which keeps it in the block entity's NBT.
     */
    protected final C inventory;

    protected InventoryBlockEntity(BlockPos pos, BlockState state, Function<InventoryBlockEntity<C>, C> inventory) {
        super(pos, state);
        this.inventory = inventory.apply(this);
    }

    public C getInventory() { return inventory; }
}
