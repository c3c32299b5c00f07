/*
 * Steers raid spawning by ship progression. ShipProgression.TARGET is cleared at the start of
 * attemptSpawn and at each of its returns, and set to a group's players in selectTier, so code
 * running in between can see which players the raid is for. buildPlayerGroups drops groups that
 * have no eligible ship. selectTier is replaced by a pick over enabled tiers that have ships in
 * the dimension.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import dev.obrifen.gregnautics.gunsnbandits.progression.ShipProgression;
import dev.thebluetaco.hostileskies.raid.RaidConfig;
import dev.thebluetaco.hostileskies.ship.ShipRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.thebluetaco.hostileskies.raid.RaidSpawnSystem", remap = false)
public abstract class RaidSpawnSystemMixin {
    @Inject(method = "attemptSpawn", at = @At("HEAD"), require = 1)
    private static void hsProgression$begin(CallbackInfo ci) {
        // Clearing at HEAD removes any value left from an earlier attempt, such as one that threw
        // before reaching a return.
        ShipProgression.TARGET.remove();
    }

    @Inject(method = "attemptSpawn", at = @At("RETURN"), require = 1)
    private static void hsProgression$end(CallbackInfo ci) {
        ShipProgression.TARGET.remove();
    }

    @Inject(method = "buildPlayerGroups", at = @At("RETURN"), cancellable = true, require = 1)
    private static void hsProgression$eligibleGroups(
        CallbackInfoReturnable<List<Object>> ci
    ) {
        // Stream.toList yields an unmodifiable list, so the list returned by buildPlayerGroups can
        // no longer be added to.
        ci.setReturnValue(ci.getReturnValue().stream()
            .filter(ShipProgression::hasEligibleShip).toList());
    }

    @Inject(method = "selectTier", at = @At("HEAD"), cancellable = true, require = 1)
    private static void hsProgression$selectTier(
        @Coerce Object groupObject,
        ResourceKey<Level> dimension,
        RandomSource random,
        CallbackInfoReturnable<Integer> ci
    ) {
        PlayerGroupAccessor group = (PlayerGroupAccessor) groupObject;
        ShipProgression.TARGET.set(group.hsProgression$getPlayers());
        List<Integer> available = new ArrayList<>();
        // Tiers are checked from 1 to 4 in order, so available stays ascending and getLast is the
        // highest usable tier.
        for (int tier = 1; tier <= 4; tier++)
            if (RaidConfig.isTierEnabled(tier)
                && !ShipRegistry.getForTier(tier, dimension).isEmpty())
                available.add(tier);
        // Returns -1 when no tier is both enabled and stocked with ships for this dimension.
        if (available.isEmpty()) { ci.setReturnValue(-1); return; }
        // Any bad omen above zero skips the random pick and forces the highest available tier.
        if (group.hsProgression$getBadOmen() > 0) {
            ci.setReturnValue(available.getLast());
            return;
        }
        int total = available.stream().mapToInt(RaidConfig::tierWeight).sum();
        // When the weights sum to zero or less, the lowest available tier is used.
        if (total <= 0) {
            ci.setReturnValue(available.getFirst());
            return;
        }
        // Weighted pick across the enabled tiers
        int roll = random.nextInt(total);
        // For example, tiers 1, 2 and 3 with weights 5, 3 and 2 give a total of 10. A roll of 6
        // becomes 6-5=1, then 1-3=-2, so tier 2 is chosen. Rolls 0 to 4 pick tier 1, 5 to 7 tier
        // 2, and 8 to 9 tier 3.
        for (int tier : available) {
            roll -= RaidConfig.tierWeight(tier);
            if (roll < 0) {
                ci.setReturnValue(tier);
                return;
            }
        }
        // Fallback when the loop picks nothing, for example when a negative weight keeps roll from
        // going below zero.
        ci.setReturnValue(available.getLast());
    }
}
