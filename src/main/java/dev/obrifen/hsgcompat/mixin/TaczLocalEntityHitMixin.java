/*
 * Replaces TACZ's bullet-to-entity hit test for entities located inside a Sable sub-level. The
 * entity's position and bounding box are used as ship-local coordinates. The bullet segment is
 * moved into that frame, clipped against the box there, and any hit point is mapped back to world
 * space. Entities not on a ship use the original test.
 */
package dev.obrifen.hsgcompat.mixin;

import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.EntityUtil;

import dev.obrifen.hsgcompat.CompatMod;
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
    private static void hsg$localTarget(Projectile bullet, Entity entity, Vec3 from, Vec3 to,
            CallbackInfoReturnable<EntityKineticBullet.EntityResult> ci) {
        if (!CompatMod.config.taczPhysicsHitsEnabled) return;
        SubLevel ship = Sable.HELPER.getContaining(entity.level(), entity.position());
        if (ship == null) return;
        Pose3d pose = ship.logicalPose();
        Vec3 localFrom = pose.transformPositionInverse(from);
        Vec3 localTo = pose.transformPositionInverse(to);
        AABB box = entity.getBoundingBox();
        // A start point inside the box counts as a hit right there. Otherwise the first crossing
        // of the segment with the box is used.
        Vec3 point = box.contains(localFrom) ? localFrom : box.clip(localFrom, localTo).orElse(null);
        if (point == null) {
            // Returning null cancels the original check, so a bullet that misses in local space is
            // not retested in world space.
            ci.setReturnValue(null);
            return;
        }
        Vec3 relative = point.subtract(entity.position());
        AABB head = HeadShotAABBConfigRead.getAABB(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        // A configured head box for the entity type is tested against the hit point relative to
        // the entity. Without one, a point within 0.25 blocks vertically of eye height counts as a
        // headshot. For example, an eye height of 1.62 and a relative y of 1.5 differ by 0.12,
        // which is a headshot.
        boolean headshot = head != null ? head.contains(relative) : Math.abs(relative.y - entity.getEyeHeight()) < 0.25;
        ci.setReturnValue(new EntityKineticBullet.EntityResult(entity, pose.transformPosition(point), headshot));
    }
}
