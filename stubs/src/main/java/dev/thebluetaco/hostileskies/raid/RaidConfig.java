// Stand-in for Hostile Skies' raid config: enabled tiers, tier weights and the automatic spawn interval (settable).
package dev.thebluetaco.hostileskies.raid;

public final class RaidConfig {
    private static final boolean[] TIER_ENABLED = {true, true, true, true};
    private static final int[] TIER_WEIGHT = {50, 30, 15, 5};
    /** Server ticks between automatic spawn attempts; 0 or less turns them off. */
    public static int spawnIntervalTicks = 12000;

    private RaidConfig() { }

    public static boolean isTierEnabled(int tier) { return tier >= 1 && tier <= 4 && TIER_ENABLED[tier - 1]; }
    public static int tierWeight(int tier) { return tier >= 1 && tier <= 4 ? TIER_WEIGHT[tier - 1] : 0; }
    public static void setTierEnabled(int tier, boolean enabled) { TIER_ENABLED[tier - 1] = enabled; }
    public static void setTierWeight(int tier, int weight) { TIER_WEIGHT[tier - 1] = weight; }
}
