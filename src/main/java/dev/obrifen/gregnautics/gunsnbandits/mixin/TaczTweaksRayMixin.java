/*
 * Adjusts the TaCZ Tweaks bullet tracer for physics sub-levels. When physics hits are enabled, the
 * tracer's compatibility branch is forced on. Block hits that land inside a sub-level are then
 * reported at world coordinates.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "me.muksc.tacztweaks.feature.raytracer.BulletRayTracer", remap = false)
public abstract class TaczTweaksRayMixin {
    @ModifyExpressionValue(method = "performRayTrace",
            at = @At(value = "INVOKE",
                    target = "Lme/muksc/tacztweaks/config/Config$General$Compatibility;sableCompat()Z"),
            require = 1)
    private static boolean hsg$singlePhysicsTrace(boolean original) {
        // Because of the OR, the setting can only turn the compatibility branch on, never off.
        return original || GunsNBandits.config.taczPhysicsHitsEnabled;
    }

    @WrapOperation(method = "performCompatibilityRayTrace",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;clip(Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;"),
            require = 2)
    private BlockHitResult hsg$worldImpact(Level level, ClipContext clip, Operation<BlockHitResult> original) {
        BlockHitResult hit = original.call(level, clip);
        if (!GunsNBandits.config.taczPhysicsHitsEnabled || hit.getType() == HitResult.Type.MISS) return hit;
        SubLevel sub = Sable.HELPER.getContaining(level, hit.getBlockPos());
        // The block position and the hit location must resolve to the same sub-level; otherwise
        // the hit is returned as is, for example a terrain hit.
        if (sub == null || Sable.HELPER.getContaining(level, hit.getLocation()) != sub) return hit;
        // Only the location is transformed; direction, block position and the inside flag are
        // kept.
        return new BlockHitResult(sub.logicalPose().transformPosition(hit.getLocation()),
                hit.getDirection(), hit.getBlockPos(), hit.isInside());
    }
}
