// Stand-in for TaCZ's EntityUtil: where a bullet segment hits one entity, and whether in the head.
package com.tacz.guns.util;

import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntityUtil {
    /** The hit on entity along from -> to, or null on a miss. Without a configured head box the top 0.3 blocks from eye height up is the head. */
    public static EntityKineticBullet.EntityResult getHitResult(Projectile bullet, Entity entity, Vec3 from, Vec3 to) {
        AABB box = HitboxHelper.getFixedBoundingBox(entity, bullet.getOwner());
        Vec3 hit = box.contains(from) ? from : box.clip(from, to).orElse(null);
        if (hit == null) return null;
        Vec3 feet = new Vec3((box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2);
        Vec3 relative = hit.subtract(feet);
        AABB head = HeadShotAABBConfigRead.getAABB(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        boolean headshot = head != null ? head.contains(relative) : relative.y >= entity.getEyeHeight() - 0.3;
        return new EntityKineticBullet.EntityResult(entity, hit, headshot);
    }

    private EntityUtil() {}
}
