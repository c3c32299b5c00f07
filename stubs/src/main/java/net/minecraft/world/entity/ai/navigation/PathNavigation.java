// Stand-in for Minecraft's PathNavigation: straight-line paths over walkable cells, followed tick by tick.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    /** Longest path in cells. */
    public static final int MAX_LENGTH = 128;
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    private int lastProgressTick;
    private Vec3 lastProgressPos = Vec3.ZERO;

    protected PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    protected boolean canOpenDoors() { return false; }

    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }
    public Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }

    /**
     * Steps cell by cell along the straight line to the target (one block up, up to three down); stops at the
     * first cell that cannot be entered. Reaches when the last cell is within the accuracy of the target.
     */
    public Path createPath(BlockPos target, int accuracy) {
        // There is no on-ground check here, whereas Minecraft's ground navigation gives null while
        // the mob is airborne.
        if (target == null) return null;
        BlockPos start = mob.blockPosition();
        if (!passable(start) && passable(start.above())) start = start.above();
        List<Node> nodes = new ArrayList<>();
        nodes.add(new Node(start.getX(), start.getY(), start.getZ()));
        BlockPos current = start;
        // This is a straight walk that stops at the first blocked cell, whereas Minecraft searches
        // around obstacles within the follow range.
        while (nodes.size() <= MAX_LENGTH && (current.getX() != target.getX() || current.getZ() != target.getZ())) {
            BlockPos column = step(start, target, current), next = null;
            for (int dy : new int[]{0, 1, -1, -2, -3}) {
                BlockPos candidate = column.offset(0, dy, 0);
                if (dy == 1 && !passable(current.above(2))) continue;
                boolean clear = true;
                for (int y = candidate.getY() + 2; dy < 0 && y <= current.getY() + 1; y++) clear &= passable(new BlockPos(column.getX(), y, column.getZ()));
                if (clear && walkable(candidate)) { next = candidate; break; }
            }
            if (next == null) break;
            nodes.add(new Node(next.getX(), next.getY(), next.getZ()));
            current = next;
        }
        int off = Math.abs(target.getX() - current.getX()) + Math.abs(target.getZ() - current.getZ());
        boolean reached = off <= accuracy && Math.abs(target.getY() - current.getY()) <= Math.max(1, accuracy);
        return new Path(nodes, target, reached);
    }

    /** The next cell of a 4-connected line from start to target: the neighbour nearer the line. */
    private static BlockPos step(BlockPos start, BlockPos target, BlockPos current) {
        int sx = Integer.signum(target.getX() - current.getX()), sz = Integer.signum(target.getZ() - current.getZ());
        if (sx == 0) return current.offset(0, 0, sz);
        if (sz == 0) return current.offset(sx, 0, 0);
        double lx = target.getX() - start.getX(), lz = target.getZ() - start.getZ();
        double ex = Math.abs((current.getX() + sx - start.getX()) * lz - (current.getZ() - start.getZ()) * lx);
        double ez = Math.abs((current.getX() - start.getX()) * lz - (current.getZ() + sz - start.getZ()) * lx);
        return ex <= ez ? current.offset(sx, 0, 0) : current.offset(0, 0, sz);
    }

    /** No collision in the cell (a door counts as open when this navigation may open doors). */
    protected boolean passable(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getCollisionShape(level, pos).isEmpty() || canOpenDoors() && state.hasProperty(BlockStateProperties.OPEN);
    }

    /** Loaded, room for the body, something solid below, and a cell kind whose malus is not negative for this mob. */
    protected boolean walkable(BlockPos pos) {
        if (!level.hasChunkAt(pos) || !passable(pos) || !passable(pos.above())) return false;
        if (level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty()) return false;
        FluidState fluid = level.getFluidState(pos);
        PathType type = fluid.isEmpty() ? PathType.WALKABLE : fluid.getType() == Fluids.LAVA ? PathType.LAVA : PathType.WATER;
        if (type == PathType.WALKABLE && mob.getPathfindingMalus(PathType.WATER_BORDER) < 0)
            for (Direction direction : Direction.Plane.HORIZONTAL) if (!level.getFluidState(pos.relative(direction)).isEmpty()) type = PathType.WATER_BORDER;
        return mob.getPathfindingMalus(type) >= 0;
    }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }
    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity, 1), speed); }

    /** Follows the path; false when there is none or nothing is left to walk. */
    public boolean moveTo(Path path, double speed) {
        if (path == null) { this.path = null; return false; }
        if (!path.isDone() && path.getNextNode().x == mob.getBlockX() && path.getNextNode().z == mob.getBlockZ()) path.advance();
        if (path.isDone()) { this.path = null; return false; }
        this.path = path;
        speedModifier = speed;
        lastProgressTick = mob.tickCount;
        lastProgressPos = mob.position();
        return true;
    }

    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }

    /** Skips the cells already reached, gives up after 100 ticks without progress, and steers the move control. */
    public void tick() {
        if (isDone()) return;
        while (!path.isDone() && Math.hypot(path.getNextNode().x + 0.5 - mob.getX(), path.getNextNode().z + 0.5 - mob.getZ()) < 0.5
                && Math.abs(path.getNextNode().y - mob.getY()) < 1.5) path.advance();
        if (path.isDone()) { stop(); return; }
        if (mob.tickCount - lastProgressTick > 100) {
            if (mob.position().distanceToSqr(lastProgressPos) < 2.25) { stop(); return; }
            lastProgressTick = mob.tickCount;
            lastProgressPos = mob.position();
        }
        Node next = path.getNextNode();
        mob.getMoveControl().setWantedPosition(next.x + 0.5, next.y, next.z + 0.5, speedModifier);
    }
}
