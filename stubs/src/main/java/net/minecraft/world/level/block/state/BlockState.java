// Stand-in for Minecraft's BlockState: a block with property values, and the shape/fluid questions asked of it.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** The block with every property at its default (first possible) value. */
    public BlockState(Block block) {
        this.block = block;
        this.values = new LinkedHashMap<>();
        // Every property starts at its first listed value here, while in Minecraft each block
        // registers its own default state.
        for (Property<?> p : block.getProperties()) values.put(p, p.getPossibleValues().getFirst());
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return tag.contains(BuiltInRegistries.BLOCK.getKey(block)); }
    /**
     * Only Blocks.AIR counts here, whereas Minecraft also treats its cave air and void air as air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        @SuppressWarnings("unchecked") T typed = (T) value;
        return typed;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        // Each call builds a new state, so equal states can differ by ==; Minecraft hands back
        // shared states that are compared by identity.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public FluidState getFluidState() { return block.getFluidState(this); }
    /**
     * Level, position and context are not passed to the block here, so no shape can depend on
     * them.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return block.getCollisionShape(this); }
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        var boxes = getCollisionShape(level, pos).toAabbs();
        return boxes.size() == 1 && boxes.getFirst().minY <= 0 && boxes.getFirst().maxY >= 1 && spans(boxes.getFirst(), Direction.Axis.Y);
    }
    /** Whether one box of the collision shape covers the whole face on that side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Boxes are tested one at a time, so a face covered only by several boxes together is not
        // sturdy here, unlike Minecraft.
        for (AABB b : getCollisionShape(level, pos).toAabbs()) {
            boolean touches = switch (face) {
                case UP -> b.maxY >= 1; case DOWN -> b.minY <= 0; case EAST -> b.maxX >= 1;
                case WEST -> b.minX <= 0; case SOUTH -> b.maxZ >= 1; case NORTH -> b.minZ <= 0;
            };
            if (touches && spans(b, face.getAxis())) return true;
        }
        return false;
    }
    /** Whether the box covers the full unit square across the two axes other than axis. */
    private static boolean spans(AABB b, Direction.Axis axis) {
        boolean x = b.minX <= 0 && b.maxX >= 1, y = b.minY <= 0 && b.maxY >= 1, z = b.minZ <= 0 && b.maxZ >= 1;
        return switch (axis) { case X -> y && z; case Y -> x && z; case Z -> x && y; };
    }
    public boolean canBeReplaced() { return block.isReplaceable(); }

    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }
    @Override public String toString() {
        String props = values.isEmpty() ? "" : values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
        return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}" + props;
    }
}
