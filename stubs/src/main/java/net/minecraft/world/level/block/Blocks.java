// Stand-in for Minecraft's Blocks: the vanilla blocks the mod, the flat world and the tests use, registered with their block items.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Shapes.empty()).replaceable(), false);
    public static final Block STONE = register("stone", new Block(), true);
    public static final Block BEDROCK = register("bedrock", new Block(), true);
    public static final Block DIRT = register("dirt", new Block(), true);
    public static final Block GRASS_BLOCK = register("grass_block", new Block(), true);
    public static final Block SAND = register("sand", new Block(), true);
    public static final Block OAK_PLANKS = register("oak_planks", new Block(), true);
    public static final Block OAK_SLAB = register("oak_slab", new Block(Shapes.box(0, 0, 0, 1, 0.5, 1)), true);
    public static final Block SHORT_GRASS = register("short_grass", new Block(Shapes.empty()).replaceable(), true);
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER), false);
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA), false);
    public static final Block FIRE = register("fire", new Block(Shapes.empty()).replaceable(), false);
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Shapes.empty()).replaceable(), false);
    /**
     * Only LIT here; the game's campfire also has facing, signal fire and waterlogged properties.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(Shapes.box(0, 0, 0, 1, 7 / 16.0, 1), BlockStateProperties.LIT), true);
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(Shapes.box(0, 0, 0, 1, 7 / 16.0, 1), BlockStateProperties.LIT), true);
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(), true);
    public static final Block CHEST = register("chest", new ChestBlock(Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0)), true);
    /** The barrel holds 27 slots like the chest. */
    public static final Block BARREL = register("barrel", new ChestBlock(Shapes.block()), true);
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(), true);

    private static Block register(String name, Block block, boolean withItem) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        BuiltInRegistries.BLOCK.register(id, block);
        // Block items are plain Items here, not the game's BlockItem.
        if (withItem && !BuiltInRegistries.ITEM.containsKey(id)) BuiltInRegistries.ITEM.register(id, new Item());
        return block;
    }

    private Blocks() {}
}
