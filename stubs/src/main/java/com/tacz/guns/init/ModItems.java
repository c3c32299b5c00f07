// Stand-in for TaCZ's item registrations: the gun item tacz:modern_kinetic_gun.
package com.tacz.guns.init;

import com.tacz.guns.item.ModernKineticGunItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ModItems {
    /**
     * Registered at class load, unlike TaCZ's deferred registration.
     */
    public static final ModernKineticGunItem MODERN_KINETIC_GUN =
            BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("tacz", "modern_kinetic_gun"), new ModernKineticGunItem());

    private ModItems() {}
}
