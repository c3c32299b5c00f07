// Stand-in for Minecraft's Items: the vanilla items the mod's code and default configs name, with their item tags.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item ARROW = register("arrow", new Item());
    public static final Item BOW = register("bow", new BowItem());
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem());
    public static final Item IRON_AXE = register("iron_axe", new Item(1, 250));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new Item(1, 80));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item());
    public static final Item GOLD_BLOCK = register("gold_block", new Item());
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item EMERALD = register("emerald", new Item());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item());

    static {
        // Tag members are fixed in code here, whereas in the game item tags come from data packs,
        // which can add or remove entries.
        tag("c:ingots/gold", "minecraft:gold_ingot");
        tag("c:nuggets/gold", "minecraft:gold_nugget");
        tag("c:storage_blocks/gold", "minecraft:gold_block");
        tag("c:gems/diamond", "minecraft:diamond");
        tag("c:gems/emerald", "minecraft:emerald");
        tag("c:gems/amethyst", "minecraft:amethyst_shard");
    }

    private static Item register(String name, Item item) { return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item); }
    private static void tag(String tag, String item) { TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)).add(ResourceLocation.parse(item)); }

    private Items() {}
}
