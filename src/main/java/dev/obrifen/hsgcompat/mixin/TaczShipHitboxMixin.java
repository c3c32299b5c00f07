/*
 * Replaces the hitbox used for bullet hits with the entity's current bounding box whenever physics
 * hits are enabled and the entity rides a ship sub-level or is tracked by one.
 */
package dev.obrifen.hsgcompat.mixin;

import com.tacz.guns.util.HitboxHelper;

import dev.obrifen.hsgcompat.CompatMod;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = HitboxHelper.class, remap = false)
public abstract class TaczShipHitboxMixin {
    @Inject(method = "getFixedBoundingBox", at = @At("HEAD"), cancellable = true)
    private static void hsg$currentShipBox(Entity entity, Entity owner, CallbackInfoReturnable<AABB> result) {
        // Entities riding or standing on a ship use their current box instead of the lag-compensated one
        if (CompatMod.config.taczPhysicsHitsEnabled && (Sable.HELPER.getVehicleSubLevel(entity) != null || ((EntityMovementExtension) entity).sable$getTrackingSubLevel() != null)) {
            // Setting the return value at HEAD cancels the original computation; entities not on a
            // ship fall through to it unchanged.
            result.setReturnValue(entity.getBoundingBox());
        }
    }
}
