// Stand-in for GTCEu's material items: the gems and rings the mod's default valuables name.
package com.gregtechceu.gtceu.common.data;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class GTItems {
    static {
        for (String gem : new String[]{"red_garnet", "yellow_garnet", "blue_topaz", "green_sapphire", "almandine", "pyrope", "spessartine", "olivine", "malachite"})
            register(gem + "_gem", "c:gems/" + gem);
        for (String metal : new String[]{"gold", "silver", "sterling_silver", "rose_gold"}) register(metal + "_ring", "c:rings/" + metal);
    }

    private static void register(String name, String tag) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("gtceu", name);
        BuiltInRegistries.ITEM.register(id, new Item());
        TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)).add(id);
    }

    private GTItems() {}
}
