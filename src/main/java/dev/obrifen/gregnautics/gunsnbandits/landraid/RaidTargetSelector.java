/*
 * Picks the raid target: each site scores the wealth of every site within radius of it on x and z,
 * itself included, with each wealth clamped to 0..1,000,000,000.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import java.util.List;

public final class RaidTargetSelector {
    public record Site(int x, int y, int z, long wealth) {}

    public static Site choose(List<Site> sites, int playerX, int playerZ, int radius) {
        Site best = null; long bestScore = -1; double bestDistance = Double.MAX_VALUE;
        for (Site candidate : sites) {
            long score = 0;
            for (Site site : sites) if (Math.abs((long) site.x - candidate.x) <= radius && Math.abs((long) site.z - candidate.z) <= radius)
                score += Math.max(0, Math.min(1_000_000_000L, site.wealth));
            double dx = (double) candidate.x - playerX, dz = (double) candidate.z - playerZ, distance = dx * dx + dz * dz;
            // Ties go to the site with smaller squared horizontal distance to the player, then to
            // the earlier one; an empty list gives null.
            if (score > bestScore || score == bestScore && distance < bestDistance) { best = candidate; bestScore = score; bestDistance = distance; }
        }
        return best;
    }

    private RaidTargetSelector() {}
}
