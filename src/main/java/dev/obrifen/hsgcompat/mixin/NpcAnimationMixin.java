/*
 * Replaces the walk-animation speed that the NPC animation tick passes to
 * WalkAnimationState.update with a value NpcMotion computes from the FakePlayer's linked entity.
 * The original smoothing value is kept.
 */
package dev.obrifen.hsgcompat.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.obrifen.gregnautics.gunsnbandits.client.NpcMotion;

import mod.cdv.tnpc.client.FakePlayer;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "mod.cdv.tnpc.client.FakePlayerPlayerAnimatorEvent", remap = false)
public abstract class NpcAnimationMixin {
    @WrapOperation(method = "animateTick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/WalkAnimationState;update(FF)V"), require = 1)
    private static void hsg$relativeWalking(WalkAnimationState animation, float speed, float smoothing,
            Operation<Void> original, @Local FakePlayer player) {
        // The incoming speed argument is discarded, and @Local captures the FakePlayer from
        // animateTick's own locals.
        original.call(animation, NpcMotion.speed(player.link), smoothing);
    }
}
