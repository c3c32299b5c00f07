// Stand-in for Minecraft's Block: a registered block kind, its default state, shape and block entity.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block implements ItemLike {
    /**
     * One shape serves every state and context; the game's shapes can differ by state.
     */
    private final VoxelShape shape;
    private final List<Property<?>> properties;
    private boolean replaceable;
    private final BlockState defaultState;

    /** A full solid cube without properties. */
    public Block() { this(Shapes.block()); }

    public Block(VoxelShape shape, Property<?>... properties) {
        this.shape = shape;
        this.properties = List.of(properties);
        this.defaultState = new BlockState(this);
    }

    /** Marks this block as one that placing another block simply replaces (air, fluids, fire, grass). */
    public Block replaceable() { replaceable = true; return this; }
    public boolean isReplaceable() { return replaceable; }
    public List<Property<?>> getProperties() { return properties; }
    public BlockState defaultBlockState() { return defaultState; }
    /** Collision shape of a state of this block (block-local coordinates). */
    public VoxelShape getCollisionShape(BlockState state) { return shape; }
    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    /** Block entity for a placed state, or null when this block has none. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
    /** The item registered under this block's id, or air. */
    @Override public Item asItem() { return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this)); }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
