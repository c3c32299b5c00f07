// Stand-in for TaCZ's TacHitResult: an entity hit by a bullet, with the impact point and head-shot flag.
package com.tacz.guns.util;

import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TacHitResult {
    private final EntityKineticBullet.EntityResult result;

    public TacHitResult(EntityKineticBullet.EntityResult result) { this.result = result; }

    public Entity getEntity() { return result.getEntity(); }
    public Vec3 getLocation() { return result.getHitPos(); }
    public boolean isHeadshot() { return result.isHeadshot(); }
}
