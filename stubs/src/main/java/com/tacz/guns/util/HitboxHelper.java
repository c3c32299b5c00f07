// Stand-in for TaCZ's HitboxHelper: the lag-compensated box of a target, i.e. where it stood last tick.
package com.tacz.guns.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class HitboxHelper {
    public static AABB getFixedBoundingBox(Entity entity, Entity owner) {
        return entity.getBoundingBox().move(entity.xo - entity.getX(), entity.yo - entity.getY(), entity.zo - entity.getZ());
    }

    private HitboxHelper() {}
}
