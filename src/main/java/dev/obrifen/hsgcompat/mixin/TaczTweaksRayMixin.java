/*
 * Adjusts a bullet ray tracer in two places when physics hits are enabled: it forces the Sable
 * compatibility branch on, and it moves block impacts on ships from plot coordinates into world
 * coordinates.
 */
package dev.obrifen.hsgcompat.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.obrifen.hsgcompat.CompatMod;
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
    /**
     * With require = 1, applying the mixin fails if the compatibility check cannot be found; the
     * local flag can only turn the branch on, never off.
     */
    @ModifyExpressionValue(method = "performRayTrace", at = @At(value = "INVOKE", target = "Lme/muksc/tacztweaks/config/Config$General$Compatibility;sableCompat()Z"), require = 1)
    private static boolean hsg$singlePhysicsTrace(boolean configured) {
        return configured || CompatMod.config.taczPhysicsHitsEnabled;
    }

    /**
     * Wraps both clip calls (require = 2); each result passes through unchanged unless physics
     * hits are enabled and the hit is not a miss.
     */
    @WrapOperation(method = "performCompatibilityRayTrace", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;clip(Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;"), require = 2)
    private BlockHitResult hsg$worldImpact(Level level, ClipContext context, Operation<BlockHitResult> original) {
        BlockHitResult result = original.call(level, context);
        if (!CompatMod.config.taczPhysicsHitsEnabled || result.getType() == HitResult.Type.MISS) {
            return result;
        }
        SubLevel ship = Sable.HELPER.getContaining(level, result.getBlockPos());
        // Only transforms when the hit block and the hit location lie in the same sub-level; any
        // other hit is returned as is.
        if (ship == null || Sable.HELPER.getContaining(level, result.getLocation()) != ship) {
            return result;
        }
        // Move the impact point from ship plot space into world space
        return new BlockHitResult(ship.logicalPose().transformPosition(result.getLocation()), result.getDirection(), result.getBlockPos(), result.isInside());
    }
}
