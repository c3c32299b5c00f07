// Stand-in for Minecraft's AABB: an axis-aligned box with intersection and segment clipping.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }
    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }
    public AABB inflate(double x, double y, double z) { return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z); }
    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB expandTowards(double x, double y, double z) {
        return new AABB(minX + Math.min(0, x), minY + Math.min(0, y), minZ + Math.min(0, z), maxX + Math.max(0, x), maxY + Math.max(0, y), maxZ + Math.max(0, z));
    }
    public AABB expandTowards(Vec3 v) { return expandTowards(v.x, v.y, v.z); }
    public boolean intersects(AABB o) { return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ; }
    public boolean contains(double x, double y, double z) { return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ; }
    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }
    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    /** Where the segment from-to first enters this box; empty when it misses or starts inside. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double t = enter(from, to, null);
        return t < 0 ? Optional.empty() : Optional.of(from.lerp(to, t));
    }

    /** Nearest entry of the segment into any of boxes (block-local, offset by pos), or null. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double best = 2; Direction face = null; Direction[] hitFace = new Direction[1];
        for (AABB box : boxes) {
            double t = box.move(pos.getX(), pos.getY(), pos.getZ()).enter(from, to, hitFace);
            if (t >= 0 && t < best) { best = t; face = hitFace[0]; }
        }
        return face == null ? null : new BlockHitResult(from.lerp(to, best), face, pos, false);
    }

    /** Slab test: fraction 0..1 of the segment where it enters this box (face stored in face[0]), or -1. */
    private double enter(Vec3 from, Vec3 to, Direction[] face) {
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        double tIn = Double.NEGATIVE_INFINITY, tOut = Double.POSITIVE_INFINITY; Direction in = null;
        for (int a = 0; a < 3; a++) {
            if (d[a] == 0) { if (o[a] < lo[a] || o[a] > hi[a]) return -1; continue; }
            double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
            Direction f = d[a] > 0 ? faces[a][0] : faces[a][1];
            if (t1 > t2) { double s = t1; t1 = t2; t2 = s; }
            if (t1 > tIn) { tIn = t1; in = f; }
            tOut = Math.min(tOut, t2);
        }
        if (in == null || tIn > tOut || tIn < 0 || tIn > 1) return -1;
        if (face != null) face[0] = in;
        return tIn;
    }

    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
