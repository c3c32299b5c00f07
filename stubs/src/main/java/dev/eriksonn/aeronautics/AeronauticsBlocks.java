// Stand-in for Aeronautics' block registry: hot-air burner, steam vent and the ship's steering wheel.
package dev.eriksonn.aeronautics;

import dev.eriksonn.aeronautics.content.blocks.hot_air.burner.HotAirBurnerBlockEntity;
import dev.eriksonn.aeronautics.content.blocks.hot_air.steam_vent.SteamVentBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class AeronauticsBlocks {
    public static final Block HOT_AIR_BURNER = register("hot_air_burner", new Block() {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new HotAirBurnerBlockEntity(pos, state); }
    });
    public static final Block STEAM_VENT = register("steam_vent", new Block() {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SteamVentBlockEntity(pos, state); }
    });
    public static final Block STEERING_WHEEL = register("steering_wheel", new Block());

    private AeronauticsBlocks() { }

    private static Block register(String name, Block block) { return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("aeronautics", name), block); }
}
