// Stand-in for Minecraft's DataComponents: the item stack components the mod and stand-ins use.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register(new DataComponentType<>("minecraft:custom_data",
            (tag, key, value) -> tag.put(key, value.copyTag()), (tag, key) -> CustomData.of(tag.getCompound(key))));
    /**
     * Only the plain text is saved and read back, so colours and other styling are lost; the game
     * stores the whole component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register(new DataComponentType<>("minecraft:custom_name",
            (tag, key, value) -> tag.putString(key, value.getString()), (tag, key) -> Component.literal(tag.getString(key))));
    public static final DataComponentType<Integer> DAMAGE = register(new DataComponentType<>("minecraft:damage",
            (tag, key, value) -> tag.putInt(key, value), (tag, key) -> tag.getInt(key)));
    public static final DataComponentType<Integer> MAX_DAMAGE = register(new DataComponentType<>("minecraft:max_damage",
            (tag, key, value) -> tag.putInt(key, value), (tag, key) -> tag.getInt(key)));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register(new DataComponentType<>("minecraft:enchantments",
            (tag, key, value) -> tag.put(key, value.save()), (tag, key) -> ItemEnchantments.load(tag.getCompound(key))));

    private static <T> DataComponentType<T> register(DataComponentType<T> type) { BY_ID.put(type.id(), type); return type; }

    /** The component type saved under this id, or null. */
    public static DataComponentType<?> byId(String id) { return BY_ID.get(id); }

    private DataComponents() {}
}
