// Stand-in for TaCZ's GunItemBuilder: builds a gun stack with id, fire mode and loaded ammo.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.init.ModItems;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GunItemBuilder {
    private ResourceLocation id;
    private FireMode fireMode = FireMode.SEMI;
    private int ammoCount;
    private boolean ammoInBarrel;

    public static GunItemBuilder create() { return new GunItemBuilder(); }

    public GunItemBuilder setId(ResourceLocation id) { this.id = id; return this; }
    public GunItemBuilder setFireMode(FireMode fireMode) { this.fireMode = fireMode; return this; }
    public GunItemBuilder setAmmoCount(int ammoCount) { this.ammoCount = ammoCount; return this; }
    public GunItemBuilder setAmmoInBarrel(boolean ammoInBarrel) { this.ammoInBarrel = ammoInBarrel; return this; }

    public ItemStack build(HolderLookup.Provider registries) {
        if (id == null) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(ModItems.MODERN_KINETIC_GUN);
        ModItems.MODERN_KINETIC_GUN.setGunId(stack, id);
        ModItems.MODERN_KINETIC_GUN.setFireMode(stack, fireMode);
        ModItems.MODERN_KINETIC_GUN.setCurrentAmmoCount(stack, ammoCount);
        ModItems.MODERN_KINETIC_GUN.setBulletInBarrel(stack, ammoInBarrel);
        return stack;
    }
}
