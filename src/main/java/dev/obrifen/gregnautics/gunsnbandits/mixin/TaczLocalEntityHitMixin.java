/*
 * Replaces TaCZ's bullet-versus-entity hit test for entities standing inside a sub-level. The
 * bullet segment is moved into the sub-level's local frame and clipped against the entity's box
 * there. The hit point is returned in world space. With the setting off, or for entities outside
 * any sub-level, the original test runs.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.EntityUtil;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = EntityUtil.class, remap = false)
public abstract class TaczLocalEntityHitMixin {
    @Inject(method = "getHitResult", at = @At("HEAD"), cancellable = true)
    private static void hsg$localTarget(
            Projectile projectile, Entity entity, Vec3 position,
            Vec3 next, CallbackInfoReturnable<EntityKineticBullet.EntityResult> callback
    ) {
        if (!GunsNBandits.config.taczPhysicsHitsEnabled) return;
        // The sub-level is found from the entity's position, not from the bullet's.
        SubLevel sub = Sable.HELPER.getContaining(entity.level(), entity.position());
        if (sub == null) return;

        Pose3d pose = sub.logicalPose();
        Vec3 from = pose.transformPositionInverse(position);
        Vec3 to = pose.transformPositionInverse(next);
        AABB box = entity.getBoundingBox();
        // A segment starting inside the box hits at its start; otherwise the first box
        // intersection along the segment is used.
        Vec3 impact = box.contains(from) ? from : box.clip(from, to).orElse(null);
        if (impact == null) {
            // Returning null reports a miss and skips the original test, so a world-space overlap
            // no longer counts.
            callback.setReturnValue(null);
            return;
        }

        // Headshot test runs in the ship's local frame; the reported hit point is moved back to world space.
        Vec3 relative = impact.subtract(entity.position());
        AABB headbox = HeadShotAABBConfigRead.getAABB(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        // Without a configured head box, a hit counts as a headshot within 0.25 of eye height. For
        // example, eye height 1.62 with a relative y of 1.5 differs by 0.12, a headshot, while a
        // relative y of 1.3 differs by 0.32, which is not.
        boolean headshot = headbox != null ? headbox.contains(relative) : Math.abs(relative.y - entity.getEyeHeight()) < 0.25;
        callback.setReturnValue(new EntityKineticBullet.EntityResult(entity, pose.transformPosition(impact), headshot));
    }
}
