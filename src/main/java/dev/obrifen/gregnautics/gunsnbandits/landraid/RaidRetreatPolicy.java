/*
 * Pure rules deciding when a raid leaves the base and when it relocates.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

public final class RaidRetreatPolicy {
    public static boolean leave(boolean bossAlive, boolean emptyCargo, double distanceSquared, int radius,
            int elapsed, int timeout) {
        return leave(bossAlive, emptyCargo, distanceSquared, radius, elapsed, timeout, false);
    }

    public static boolean leave(boolean bossAlive, boolean emptyCargo, double distanceSquared, int radius,
            int elapsed, int timeout, boolean establishedAtCamp) {
        if (establishedAtCamp) return false;
        // Needs a dead boss, no cargo and a distance beyond radius plus 32 blocks; radius 40 gives
        // 72, compared squared as 5184.
        return !bossAlive && emptyCargo && distanceSquared > (radius + 32D) * (radius + 32D);
    }

    public static boolean relocate(int elapsed, int timeout, double campDistanceSquared) {
        // 64 is 8 blocks squared.
        return elapsed >= timeout && campDistanceSquared > 64D;
    }

    private RaidRetreatPolicy() {}
}
