// Stand-in for Minecraft's Direction: the six block faces with their axis and unit step.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    public enum Axis { X, Y, Z }

    public enum Plane implements Iterable<Direction> {
        /**
         * Only HORIZONTAL is given here; Minecraft's Plane also has VERTICAL.
         */
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) { this.faces = List.of(faces); }

        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }

    private final int x, y, z;

    Direction(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }
    public Axis getAxis() { return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z; }
    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
    /** The face whose step points most along (dx, dy, dz). */
    public static Direction getNearest(double dx, double dy, double dz) {
        Direction best = NORTH; double score = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) { double s = d.x * dx + d.y * dy + d.z * dz; if (s > score) { score = s; best = d; } }
        return best;
    }
    @Override public String toString() { return getName(); }
}
