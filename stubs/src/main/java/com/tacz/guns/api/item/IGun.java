// Stand-in for TaCZ's IGun: a gun item whose id, ammo and fire mode live in the stack's custom data.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.gun.FireMode;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public interface IGun {
    ResourceLocation EMPTY_GUN_ID = ResourceLocation.fromNamespaceAndPath("tacz", "empty");

    private static CompoundTag tag(ItemStack gun) { return gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(); }

    private static void edit(ItemStack gun, Consumer<CompoundTag> change) {
        CompoundTag tag = tag(gun);
        change.accept(tag);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    default ResourceLocation getGunId(ItemStack gun) {
        String id = tag(gun).getString("GunId");
        ResourceLocation parsed = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        return parsed == null ? EMPTY_GUN_ID : parsed;
    }
    default void setGunId(ItemStack gun, ResourceLocation id) { edit(gun, t -> t.putString("GunId", id.toString())); }
    default int getCurrentAmmoCount(ItemStack gun) { return tag(gun).getInt("GunCurrentAmmoCount"); }
    default void setCurrentAmmoCount(ItemStack gun, int count) { edit(gun, t -> t.putInt("GunCurrentAmmoCount", Math.max(0, count))); }
    default boolean hasBulletInBarrel(ItemStack gun) { return tag(gun).getBoolean("HasBulletInBarrel"); }
    default void setBulletInBarrel(ItemStack gun, boolean loaded) { edit(gun, t -> t.putBoolean("HasBulletInBarrel", loaded)); }
    /** Reserve rounds carried with the gun (NPC "dummy" ammo) that a reload takes from. */
    default int getDummyAmmoAmount(ItemStack gun) { return tag(gun).getInt("DummyAmmo"); }
    default void setDummyAmmoAmount(ItemStack gun, int amount) { edit(gun, t -> t.putInt("DummyAmmo", Math.max(0, amount))); }
    default FireMode getFireMode(ItemStack gun) {
        String mode = tag(gun).getString("GunFireMode");
        return mode.isEmpty() ? FireMode.SEMI : FireMode.valueOf(mode);
    }
    default void setFireMode(ItemStack gun, FireMode mode) { edit(gun, t -> t.putString("GunFireMode", mode.name())); }
}
