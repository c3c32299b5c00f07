// Stand-in for TFC's PotBlockEntity: a fire pit with a pot; slots 0-3 hold fuel, 4-8 the pot's contents.
package net.dries007.tfc.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.items.ItemStackHandler;

public class PotBlockEntity extends InventoryBlockEntity<ItemStackHandler> {
    public static final int FUEL_SLOTS = 4, TICKS_PER_FUEL = 1000;
    private int burnTicks;

    public PotBlockEntity(BlockPos pos, BlockState state) { super(pos, state, be -> new ItemStackHandler(9)); }

    public int getBurnTicks() { return burnTicks; }

    /** Lights the fire when unlit and there is fuel: one fuel item is burnt and the block becomes lit. */
    public boolean light(BlockState state) {
        if (level == null || !state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT)) return false;
        for (int slot = FUEL_SLOTS - 1; slot >= 0; slot--) {
            if (inventory.extractItem(slot, 1, false).isEmpty()) continue;
            burnTicks += TICKS_PER_FUEL;
            level.setBlock(worldPosition, state.setValue(BlockStateProperties.LIT, true), 3);
            setChanged();
            return true;
        }
        return false;
    }
}
