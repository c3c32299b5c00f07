/*
 * Decides which cells a bandit can stand in and builds land routes between two points. walkable
 * tests one cell, and near snaps a point to a walkable cell within two blocks vertically. route
 * snaps both ends, then passes LandRouteSearch a neighbour function built on walkable and a
 * horizontal distance estimate.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/// Simple land-only pathfinding. Paths step one block at a time, at most one block up or
/// down, and reject fluids, fire, and unloaded terrain.
final class RaidNavigation {
    private RaidNavigation() {}

    static boolean walkable(ServerLevel level, BlockPos position) {
        if (!level.hasChunkAt(position) || position.getY() <= level.getMinBuildHeight()
                || position.getY() + 2 >= level.getMaxBuildHeight()) return false;
        BlockState feet = level.getBlockState(position), head = level.getBlockState(position.above());
        FluidState fluid = level.getFluidState(position);
        if (!fluid.isEmpty() || !level.getFluidState(position.above()).isEmpty()
                || !level.getFluidState(position.below()).isEmpty() || feet.is(BlockTags.FIRE) || head.is(BlockTags.FIRE)) return false;
        BlockState below = level.getBlockState(position.below());
        if (below.is(BlockTags.FIRE) || below.is(Blocks.MAGMA_BLOCK)
                || below.is(Blocks.CAMPFIRE) || below.is(Blocks.SOUL_CAMPFIRE)) return false;
        VoxelShape floor = below.getCollisionShape(level, position.below());
        if (floor.isEmpty()) return false;
        // A full block gives top 1.0 and a bottom slab gives 0.5, both accepted. A carpet at
        // 0.0625 or a fence at 1.5 is rejected.
        double top = floor.max(Direction.Axis.Y);
        // Only floors whose top lies between half and full block height count as ground.
        if (top > 1.0 || top < 0.5) return false;
        // The 0.6-wide, 1.8-tall body starts just above the floor top, so the floor itself never
        // collides. Over a slab below y=64, it spans 63.501 to 65.3.
        double feetY = position.getY() - 1 + top, epsilon = 0.001D;
        AABB body = new AABB(position.getX() + 0.2D, feetY + epsilon, position.getZ() + 0.2D,
                position.getX() + 0.8D, feetY + 1.8D, position.getZ() + 0.8D);
        return !level.getBlockCollisions(null, body).iterator().hasNext();
    }

    static BlockPos near(ServerLevel level, BlockPos position) {
        // Tries the given height, then one above, one below, two above and two below, and returns
        // the first walkable cell.
        for (int dy : new int[]{0, 1, -1, 2, -2}) {
            BlockPos candidate = position.offset(0, dy, 0);
            if (walkable(level, candidate)) return candidate;
        }
        return null;
    }

    /// Searches a land route between the nearest walkable spots, staying within 48 blocks
    /// beyond the start-goal span.
    static List<BlockPos> route(ServerLevel level, BlockPos from, BlockPos to, int maximum) {
        BlockPos start = near(level, from), goal = near(level, to);
        // Returns an empty list when either end has no walkable cell within two blocks vertically.
        if (start == null || goal == null) return List.of();
        Map<BlockPos, Boolean> cache = new HashMap<>();
        // The box is centred on start. For start x=0, z=0 and goal x=30, z=-10, it reaches max(30,
        // 10) + 48 = 78 blocks each way.
        int regionRadius = Math.max(Math.abs(goal.getX() - start.getX()), Math.abs(goal.getZ() - start.getZ())) + 48;
        return LandRouteSearch.find(start, goal, maximum, pos -> {
            List<BlockPos> result = new ArrayList<>(4);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos column = pos.relative(direction);
                if (Math.abs(column.getX() - start.getX()) > regionRadius
                        || Math.abs(column.getZ() - start.getZ()) > regionRadius) continue;
                // Tries level first, then up, then down, and keeps the first acceptable height.
                // Each direction therefore yields at most one neighbour.
                for (int dy : new int[]{0, 1, -1}) {
                BlockPos adjacent = column.offset(0, dy, 0);
                boolean ok = cache.computeIfAbsent(adjacent, p -> walkable(level, p));
                // From y=64, a climb tests the cell at y=66 above pos, and a drop to y=63 tests
                // y=65 in the new column.
                BlockPos vertical = dy > 0 ? pos.above() : dy < 0 ? adjacent.above() : null;
                // Climbing or dropping needs free, dry headroom above the higher cell
                if (ok && vertical != null && !(level.getBlockState(vertical.above()).getCollisionShape(
                        level, vertical.above()).isEmpty()
                        && level.getFluidState(vertical.above()).isEmpty())) ok = false;
                if (ok) {
                    result.add(adjacent);
                    break;
                }
                }
            }
            return result;
        }, (a, b) -> Math.abs(a.getX() - b.getX()) + Math.abs(a.getZ() - b.getZ()));
    }
}
