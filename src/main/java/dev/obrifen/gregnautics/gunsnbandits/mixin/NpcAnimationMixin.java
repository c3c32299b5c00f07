/*
 * Replaces the speed passed to the walk animation of the NPC mod's client-side fake player during
 * animateTick, so that limb swing follows NpcMotion's speed for the player's linked entity. The
 * value the target method computed is not used. Pseudo marks the target class as one that may be
 * absent when this mod is built.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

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
    @WrapOperation(
        method = "animateTick",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/WalkAnimationState;update(FF)V"),
        require = 1
    )
    private static void hsg$relativeWalking(
        WalkAnimationState animation,
        float speed,
        float smoothing,
        Operation<Void> original,
        @Local FakePlayer player
    ) {
        // Only the speed argument changes, and smoothing passes through as given; with require =
        // 1, loading fails if no WalkAnimationState.update call is matched.
        original.call(animation, NpcMotion.speed(player.link), smoothing);
    }
}
