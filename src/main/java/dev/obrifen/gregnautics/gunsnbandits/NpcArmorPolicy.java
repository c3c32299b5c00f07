package dev.obrifen.gregnautics.gunsnbandits;

import java.util.LinkedHashMap;
import java.util.Map;

/** Environment-independent TaC NPCs armour appearance and death-drop probabilities. */
public final class NpcArmorPolicy {
    /** True shows unlisted valid armour and false hides it. */
    public boolean defaultVisible = false;
    /**
     * Item-ID visibility map; false hides, true shows and missing uses default.
     */
    public Map<String, Boolean> visibility = new LinkedHashMap<>();
    /**
     * Whether player kills may drop worn armour.
     */
    public boolean dropsEnabled = true;
    /** Probability that each player-killed worn slot drops an item copy. */
    public double dropChance = 0.05;
    /** Minimum and maximum preserved durability fraction for a dropped item. */
    public double minRemainingDurability = 0.10, maxRemainingDurability = 0.30;

    /** Returns whether the item ID is configured as visible. */
    public boolean visible(String id) { return visibility.getOrDefault(id, defaultVisible); }

    /** Rejects invalid numeric ranges, preventing corrupt file states from loading. */
    public void validate() {
        // Gson can produce null maps, keys or values, and any of them would break visible().
        if (visibility == null || visibility.entrySet().stream().anyMatch(e -> e.getKey() == null || e.getValue() == null))
            throw new IllegalArgumentException("Invalid visibility table");
        // The bounds keep the durability fraction strictly inside (0, 1) so that damage() yields a
        // usable item.
        if (!Double.isFinite(dropChance) || dropChance < 0 || dropChance > 1
            || !Double.isFinite(minRemainingDurability) || !Double.isFinite(maxRemainingDurability)
            || minRemainingDurability <= 0 || maxRemainingDurability >= 1
            || minRemainingDurability > maxRemainingDurability)
            throw new IllegalArgumentException("Invalid armor drop probability/durability range");
    }

    /** Returns the damage preserving a random nonzero durability fraction (-1 for undamageable). */
    public int damage(int max, int current, double roll) {
        // Callers should treat -1 as not applicable.
        if (max < 2) return -1;
        // Example: max 100, range 0.10 to 0.30, roll 0.5 gives floor(20) = 20 remaining, so damage
        // is 80. The result is clamped to 1..max-1.
        int remaining = Math.max(1, Math.min(max - 1,
            (int) Math.floor(max * (minRemainingDurability
                + (maxRemainingDurability - minRemainingDurability) * roll))));
        // A dropped copy is never repaired; it keeps at least its existing damage.
        return Math.max(current, max - remaining);
    }
}
