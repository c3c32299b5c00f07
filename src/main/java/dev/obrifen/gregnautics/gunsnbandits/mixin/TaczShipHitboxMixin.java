/*
 * Makes TaCZ use an entity's current bounding box, instead of its own computed box, for entities
 * riding or tracked by a sub-level. This only happens when physics hits are enabled.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.tacz.guns.util.HitboxHelper;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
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
    private static void hsg$currentShipBox(Entity entity, Entity owner,
            CallbackInfoReturnable<AABB> callback) {
        if (!GunsNBandits.config.taczPhysicsHitsEnabled) return;
        // Either link is enough; other entities fall through to TaCZ's computation.
        if (Sable.HELPER.getVehicleSubLevel(entity) != null
                || ((EntityMovementExtension) entity).sable$getTrackingSubLevel() != null)
            callback.setReturnValue(entity.getBoundingBox());
    }
}
