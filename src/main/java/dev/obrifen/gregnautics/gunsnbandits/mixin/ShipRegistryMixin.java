/*
 * Filters the ship templates that getForTier returns. The sky_reaver_t3 template is always
 * removed. When ShipProgression.TARGET holds a player list, only ships that
 * ShipProgression.allowed accepts for those players remain.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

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
    private static void hsProgression$filter(int tier,
            ResourceKey<Level> dimension,
            CallbackInfoReturnable<List<ShipTemplate>> c) {
        // A null list means no progression filter applies, and only the fixed id is removed.
        List<ServerPlayer> players = ShipProgression.TARGET.get();
        // The list from Stream.toList is unmodifiable and may be empty when every template is
        // filtered out.
        c.setReturnValue(c.getReturnValue().stream()
                .filter(ship -> !ship.id.equals("hostile_skies:sky_reaver_t3"))
                .filter(ship -> players == null || ShipProgression.allowed(ship, players))
                .toList());
    }
}
