// Stand-in for AE2's AEBlocks: the cable bus (parts such as terminals) and the ME chest (a terminal block).
package appeng.core.definitions;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.storage.MEChestBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class AEBlocks {
    public static final Block CABLE_BUS = register("cable_bus", new Block(Shapes.box(6 / 16.0, 6 / 16.0, 6 / 16.0, 10 / 16.0, 10 / 16.0, 10 / 16.0)) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CableBusBlockEntity(pos, state); }
    });
    public static final Block CHEST = register("chest", new Block() {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new MEChestBlockEntity(pos, state); }
    });

    static {
        // The ME chest takes items into the network from pipes and hoppers through the item handler capability.
        Capabilities.ItemHandler.BLOCK.registerProvider((level, pos, state, be, side) -> be instanceof MEChestBlockEntity chest && chest.getInventory() != null ? new IItemHandler() {
            @Override public int getSlots() { return 1; }
            @Override public ItemStack getStackInSlot(int slot) { return ItemStack.EMPTY; }
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                long moved = chest.getInventory().insert(AEItemKey.of(stack), stack.getCount(), simulate ? Actionable.SIMULATE : Actionable.MODULATE, IActionSource.empty());
                return stack.copyWithCount(stack.getCount() - (int) moved);
            }
            @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        } : null);
    }
    private static Block register(String name, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ae2", name);
        BuiltInRegistries.BLOCK.register(id, block);
        BuiltInRegistries.ITEM.register(id, new Item());
        return block;
    }

    private AEBlocks() {}
}
