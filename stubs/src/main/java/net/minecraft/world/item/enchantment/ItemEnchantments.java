// Stand-in for Minecraft's ItemEnchantments: enchantment id -> level on an item stack.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<ResourceLocation, Integer> levels;

    /**
     * Any level is kept and keys are plain ids, while the game's ItemEnchantments keys by
     * enchantment holder and rejects levels outside 0 to 255.
     */
    private ItemEnchantments(Map<ResourceLocation, Integer> levels) { this.levels = Map.copyOf(levels); }

    public static ItemEnchantments of(Map<ResourceLocation, Integer> levels) { return new ItemEnchantments(levels); }

    public java.util.Set<ResourceLocation> keySet() { return levels.keySet(); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        levels.forEach((id, level) -> tag.putInt(id.toString(), level));
        return tag;
    }

    public static ItemEnchantments load(CompoundTag tag) {
        Map<ResourceLocation, Integer> levels = new LinkedHashMap<>();
        for (String key : tag.getAllKeys()) levels.put(ResourceLocation.parse(key), tag.getInt(key));
        return new ItemEnchantments(levels);
    }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }
    @Override public String toString() { return levels.toString(); }
}
