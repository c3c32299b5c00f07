// Stand-in for TFC's TFCItems: the ingots, gems, armour and tools the mod's defaults name, with their item tags.
package net.dries007.tfc.common.items;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class TFCItems {
    public static final String[] METALS = {"copper", "gold", "silver", "sterling_silver", "rose_gold", "wrought_iron", "steel"};
    public static final String[] GEMS = {"diamond", "emerald", "ruby", "sapphire", "amethyst", "opal", "topaz"};

    static {
        for (String metal : METALS) {
            register("metal/ingot/" + metal, new Item(), "c:ingots/" + metal);
            register("metal/double_ingot/" + metal, new Item(), "c:double_ingots/" + metal);
        }
        for (String gem : GEMS) register("gem/" + gem, new Item(), "c:gems/" + gem);
        register("metal/helmet/steel", new Item(1, 462), null);
        register("metal/chestplate/steel", new Item(1, 672), null);
        register("metal/greaves/steel", new Item(1, 630), null);
        register("metal/boots/steel", new Item(1, 546), null);
        register("metal/chestplate/wrought_iron", new Item(1, 528), null);
        register("metal/knife/wrought_iron", new Item(1, 2200), null);
        register("metal/sword/wrought_iron", new Item(1, 2200), null);
    }

    private static void register(String path, Item item, String tag) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tfc", path);
        BuiltInRegistries.ITEM.register(id, item);
        // This stub attaches the tag in code at registration, whereas in Minecraft item tags are
        // loaded from data pack files.
        if (tag != null) TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)).add(id);
    }

    private TFCItems() {}
}
