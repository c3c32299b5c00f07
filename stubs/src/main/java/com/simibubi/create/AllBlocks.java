// Stand-in for Create's block registry: the Create blocks a raid ship is built from.
package com.simibubi.create;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class AllBlocks {
    public static final Block ANDESITE_CASING = register("andesite_casing", new Block());
    public static final Block SEAT = register("white_seat", new Block());
    public static final Block FLUID_TANK = register("fluid_tank", new Block() {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new FluidTankBlockEntity(pos, state); }
    });
    public static final Block BLAZE_BURNER = register("blaze_burner", new Block() {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlazeBurnerBlockEntity(pos, state); }
    });

    private AllBlocks() { }

    private static Block register(String name, Block block) { return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("create", name), block); }
}
