// Stand-in for AE2's AEBlocks: the cable bus (parts such as terminals) and the ME chest (a terminal block).
package appeng.core.definitions;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.storage.MEChestBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;

public final class AEBlocks {
    public static final Block CABLE_BUS = register("cable_bus", new Block(Shapes.box(6 / 16.0, 6 / 16.0, 6 / 16.0, 10 / 16.0, 10 / 16.0, 10 / 16.0)) {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CableBusBlockEntity(pos, state); }
    });
    public static final Block CHEST = register("chest", new Block() {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new MEChestBlockEntity(pos, state); }
    });

    private static Block register(String name, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ae2", name);
        BuiltInRegistries.BLOCK.register(id, block);
        BuiltInRegistries.ITEM.register(id, new Item());
        return block;
    }

    private AEBlocks() {}
}
