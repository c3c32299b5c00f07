/*
 * Skips drawing gun-operator NPCs that are both invisible and AI-less by cancelling the renderer's
 * render method at its head.
 */
package dev.obrifen.hsgcompat.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import mod.cdv.tnpc.entity.AutoGunOperator;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mod.cdv.tnpc.client.render.AutoGunOperatorRenderer", remap = false)
public abstract class NpcRenderMixin {
    @Inject(method = "render(Lmod/cdv/tnpc/entity/AutoGunOperator;FFLcom/mojang/blaze3d/vertex/PoseStack;" +
            "Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"), cancellable = true, require = 1)
    private void hsg$hideRagdollSource(AutoGunOperator mob, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, CallbackInfo ci) {
        // Both flags are required: an NPC that is only invisible, or only has AI off, renders
        // normally. When cancelled, none of the render method's body runs.
        if (mob.isInvisible() && mob.isNoAi()) ci.cancel();
    }
}
