/*
 * Ties raid spawning to player ship progression. During attemptSpawn, selectTier stores the
 * group's players in the ShipProgression.TARGET thread-local, and ShipRegistryMixin reads it to
 * filter what getForTier returns. The value is cleared on entry and on return. Groups with no
 * eligible ship are dropped, and tier choice follows the rules below.
 */
package dev.obrifen.hsgcompat.mixin;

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
        // Clearing on entry as well removes players left by an earlier call that never reached the
        // RETURN hook.
        ShipProgression.TARGET.remove();
    }

    @Inject(method = "attemptSpawn", at = @At("RETURN"), require = 1)
    private static void hsProgression$end(CallbackInfo ci) {
        ShipProgression.TARGET.remove();
    }

    @Inject(method = "buildPlayerGroups", at = @At("RETURN"), cancellable = true, require = 1)
    private static void hsProgression$eligibleGroups(CallbackInfoReturnable<List<Object>> ci) {
        ci.setReturnValue(ci.getReturnValue().stream()
                .filter(ShipProgression::hasEligibleShip)
                .toList());
    }

    @Inject(method = "selectTier", at = @At("HEAD"), cancellable = true, require = 1)
    private static void hsProgression$selectTier(@Coerce Object groupObject, ResourceKey<Level> dimension,
            RandomSource random, CallbackInfoReturnable<Integer> ci) {
        PlayerGroupAccessor group = (PlayerGroupAccessor) groupObject;
        // The players are set before the registry lookups below, so a tier whose ships are all
        // filtered out for these players counts as unavailable.
        ShipProgression.TARGET.set(group.hsProgression$getPlayers());
        List<Integer> available = new ArrayList<>();
        for (int tier = 1; tier <= 4; tier++) {
            if (RaidConfig.isTierEnabled(tier) && !ShipRegistry.getForTier(tier, dimension).isEmpty()) {
                available.add(tier);
            }
        }
        if (available.isEmpty()) {
            ci.setReturnValue(-1);
            return;
        }
        // Any bad omen takes the highest available tier, because tiers were added in ascending
        // order.
        if (group.hsProgression$getBadOmen() > 0) {
            ci.setReturnValue(available.getLast());
            return;
        }
        int total = available.stream().mapToInt(RaidConfig::tierWeight).sum();
        // nextInt needs a positive bound, so when the total is not positive the lowest tier is
        // used.
        if (total <= 0) {
            ci.setReturnValue(available.getFirst());
            return;
        }
        // Example: tiers 1, 2 and 3 with weights 5, 3 and 2 give a total of 10. A roll of 6 minus
        // 5 is 1, and minus 3 is -2, so tier 2 is chosen.
        int roll = random.nextInt(total);
        for (Integer tier : available) {
            roll -= RaidConfig.tierWeight(tier);
            if (roll < 0) {
                ci.setReturnValue(tier);
                return;
            }
        }
        ci.setReturnValue(available.getLast());
    }
}
