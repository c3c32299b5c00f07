// Stand-in for TaCZ's entity registrations: the bullet entity tacz:bullet.
package com.tacz.guns.init;

import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class ModEntities {
    /**
     * Registered at class load, unlike TaCZ's deferred registration.
     */
    public static final EntityType<EntityKineticBullet> BULLET = BuiltInRegistries.ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("tacz", "bullet"), new EntityType<>(EntityKineticBullet::new, 0.0625F, 0.0625F));

    private ModEntities() {}
}
