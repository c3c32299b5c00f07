// Stand-in for TaCZ's head-shot box config: entity type id -> head box relative to the entity's feet.
package com.tacz.guns.config.util;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

public final class HeadShotAABBConfigRead {
    /** The configured head boxes (none by default, as in TaCZ's default config); tests may add entries. */
    public static final Map<ResourceLocation, AABB> AABB_CHECK = new HashMap<>();

    public static AABB getAABB(ResourceLocation entityType) { return entityType == null ? null : AABB_CHECK.get(entityType); }

    private HeadShotAABBConfigRead() {}
}
