/*
 * Limits the ship templates that ShipRegistry.getForTier returns to those ShipProgression allows
 * for the players in ShipProgression.TARGET. RaidSpawnSystemMixin fills that value during raid
 * spawning.
 */
package dev.obrifen.hsgcompat.mixin;

import dev.obrifen.gregnautics.gunsnbandits.progression.ShipProgression;
import dev.thebluetaco.hostileskies.ship.ShipTemplate;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.thebluetaco.hostileskies.ship.ShipRegistry", remap = false)
public abstract class ShipRegistryMixin {
    @Inject(method = "getForTier(ILnet/minecraft/resources/ResourceKey;)Ljava/util/List;",
            at = @At("RETURN"), cancellable = true, require = 1)
    private static void hsProgression$filter(int tier, ResourceKey<Level> dimension,
            CallbackInfoReturnable<List<ShipTemplate>> ci) {
        List<ServerPlayer> players = ShipProgression.TARGET.get();
        // With no stored players, such as for lookups outside attemptSpawn, the registry's own
        // list is returned unchanged.
        if (players == null) return;
        // A tier can come back empty here, and selectTier then treats it as unavailable.
        ci.setReturnValue(ci.getReturnValue().stream()
                .filter(ship -> ShipProgression.allowed(ship, players))
                .toList());
    }
}
