package dev.obrifen.gregnautics.gunsnbandits.landraid;

/// Movement progress checks for raid members.
public final class RaidMovementPolicy {
    private RaidMovementPolicy() {
    }

    /**
     * Moving at least 0.25 blocks (0.0625 squared) resets the count; otherwise 20 is added, which
     * assumes one call every 20 ticks.
     */
    public static int stalledTicks(int previousStillTicks, double movedSquared) {
        return movedSquared >= 0.0625D ? 0 : previousStillTicks + 20;
    }

    /// Tracks whether the observed distance keeps shrinking by more than half a unit.
    public static final class Progress {
        public double bestDistance = Double.POSITIVE_INFINITY;
        public int withoutProgress;

        /// Records a distance; resets the stall counter on progress, otherwise adds 20 ticks.
        public void observe(double distanceToWaypointSquared) {
            // Progress needs a drop of over 0.5 in squared distance. For example, going from 100
            // to 99.6 counts as a stall.
            if (distanceToWaypointSquared < bestDistance - 0.5D) {
                bestDistance = distanceToWaypointSquared;
                withoutProgress = 0;
            } else {
                withoutProgress += 20;
            }
        }
    }
}
