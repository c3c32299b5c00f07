// Stand-in for Hostile Skies' RaidSpawnSystem: groups nearby players, picks a tier and a ship, and starts a raid.
package dev.thebluetaco.hostileskies.raid;

import dev.thebluetaco.hostileskies.ship.ShipRegistry;
import dev.thebluetaco.hostileskies.ship.ShipTemplate;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class RaidSpawnSystem {
    /** Players within this distance of a group's first player raid together. */
    public static final double GROUP_RANGE = 64;
    private static int ticks;

    private static final class PlayerGroup {
        final List<ServerPlayer> players;
        final ServerLevel level;
        /** Highest bad omen level in the group (effect amplifier + 1), 0 without. */
        final int maxBadOmenLevel;

        PlayerGroup(List<ServerPlayer> players, ServerLevel level, int maxBadOmenLevel) {
            this.players = players;
            this.level = level;
            this.maxBadOmenLevel = maxBadOmenLevel;
        }
    }

    private RaidSpawnSystem() { }

    /** Automatic attempts every RaidConfig.spawnIntervalTicks server ticks. */
    public static void tick(MinecraftServer server) {
        if (RaidConfig.spawnIntervalTicks > 0 && ++ticks % RaidConfig.spawnIntervalTicks == 0) attemptSpawn(server);
    }

    public static void reset() { ticks = 0; }

    /** One raid per player group, when a tier and a ship can be found for it. */
    public static void attemptSpawn(MinecraftServer server) {
        ServerLevel level = server.overworld();
        for (PlayerGroup group : buildPlayerGroups(level)) {
            int tier = selectTier(group, level.dimension(), level.random);
            if (tier < 0) continue;
            List<ShipTemplate> ships = ShipRegistry.getForTier(tier, level.dimension());
            if (!ships.isEmpty()) RaidManager.startRaid(level, ships.get(level.random.nextInt(ships.size())), group.players);
        }
    }

    /** Survival players not already raided, clustered by distance. */
    static List<PlayerGroup> buildPlayerGroups(ServerLevel level) {
        List<ServerPlayer> free = new ArrayList<>();
        for (Player player : level.players())
            if (player instanceof ServerPlayer sp && sp.isAlive() && !sp.isCreative() && !sp.isSpectator() && !RaidManager.isTargeted(sp.getUUID())) free.add(sp);
        List<PlayerGroup> groups = new ArrayList<>();
        while (!free.isEmpty()) {
            ServerPlayer first = free.getFirst();
            List<ServerPlayer> members = free.stream().filter(p -> p.position().distanceTo(first.position()) <= GROUP_RANGE).toList();
            free.removeAll(members);
            int omen = 0;
            for (ServerPlayer p : members) {
                var effect = p.getEffect(MobEffects.BAD_OMEN);
                if (effect != null) omen = Math.max(omen, effect.getAmplifier() + 1);
            }
            groups.add(new PlayerGroup(members, level, omen));
        }
        return groups;
    }

    /** Any enabled tier with ships here, bad omen raising it to the highest; -1 when none. */
    static int selectTier(PlayerGroup group, ResourceKey<Level> dimension, RandomSource random) {
        List<Integer> tiers = new ArrayList<>();
        for (int tier = 1; tier <= 4; tier++)
            if (RaidConfig.isTierEnabled(tier) && !ShipRegistry.getForTier(tier, dimension).isEmpty()) tiers.add(tier);
        if (tiers.isEmpty()) return -1;
        return group.maxBadOmenLevel > 0 ? tiers.getLast() : tiers.get(random.nextInt(tiers.size()));
    }
}
