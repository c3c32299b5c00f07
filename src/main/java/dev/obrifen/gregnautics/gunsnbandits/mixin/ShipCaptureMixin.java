/*
 * Records a ship capture in ShipCaptureCooldown by passing the level, the ship id and the targeted
 * players. It runs at the head of the raid's phase transition, before the phase field changes.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import dev.obrifen.gregnautics.gunsnbandits.progression.ShipCaptureCooldown;
import dev.thebluetaco.hostileskies.raid.RaidPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.thebluetaco.hostileskies.raid.RaidManager", remap = false)
public abstract class ShipCaptureMixin {
    @Inject(method = "transition", at = @At("HEAD"), require = 1)
    private static void gnb$captured(@Coerce Object raid, RaidPhase next, String reason, CallbackInfo c) {
        // Since this runs before the switch, the phase read is still the old one, so a repeated
        // transition into CAPTURED is skipped, as is any other target phase.
        if (next != RaidPhase.CAPTURED || ((RaidFuelAccessor) raid).gunsNBandits$getPhase() == RaidPhase.CAPTURED) return;
        RaidLoadoutAccessor owner = (RaidLoadoutAccessor) raid;
        ShipCaptureCooldown.captured(owner.hsg$getLevel(), owner.hsg$getShip().id, owner.hsg$getTargetedPlayerIds());
    }
}
