/*
 * Wraps the wheel-capture call made during right-click handling. It publishes the clicking server
 * player in ShipCaptureCooldown.CAPTURING for the duration of that call, so capture code can tell
 * who did it.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.obrifen.gregnautics.gunsnbandits.progression.ShipCaptureCooldown;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "dev.thebluetaco.hostileskies.HostileSkies", remap = false)
public abstract class ShipCaptureActorMixin {
    @WrapOperation(method = "onRightClick", require = 1, at = @At(value = "INVOKE",
            target = "Ldev/thebluetaco/hostileskies/raid/RaidManager;captureShipAtWheel(Lnet/minecraft/core/BlockPos;)V"))
    private void gnb$captureActor(BlockPos pos, Operation<Void> original, PlayerInteractEvent.RightClickBlock event) {
        try {
            // For a non-server-player entity nothing is set, so CAPTURING stays empty during the
            // capture.
            if (event.getEntity() instanceof ServerPlayer player)
                ShipCaptureCooldown.CAPTURING.set(player);
            original.call(pos);
        } finally {
            // Clearing in finally keeps a thrown capture from leaving a stale player for a later
            // call on the same thread.
            ShipCaptureCooldown.CAPTURING.remove();
        }
    }
}
