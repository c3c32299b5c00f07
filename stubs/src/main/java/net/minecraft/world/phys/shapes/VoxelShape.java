// Stand-in for Minecraft's VoxelShape: a block's shape as a few boxes (block-local, or moved into the world).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    public VoxelShape move(double dx, double dy, double dz) { return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList()); }
    public double max(Direction.Axis axis) { return boxes.stream().mapToDouble(b -> pick(axis, b.maxX, b.maxY, b.maxZ)).max().orElse(Double.NEGATIVE_INFINITY); }
    private static double pick(Direction.Axis axis, double x, double y, double z) { return axis == Direction.Axis.X ? x : axis == Direction.Axis.Y ? y : z; }

    /** Trace of the segment against this block-local shape placed at pos; null when it misses. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (isEmpty()) return null;
        Vec3 local = from.subtract(pos.getX(), pos.getY(), pos.getZ());
        if (boxes.stream().anyMatch(b -> b.contains(local))) {
            Vec3 d = to.subtract(from);
            return new BlockHitResult(from, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
        }
        return AABB.clip(boxes, from, to, pos);
    }
}
