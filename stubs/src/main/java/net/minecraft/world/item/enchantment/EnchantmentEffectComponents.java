// Stand-in for Minecraft's EnchantmentEffectComponents: effects an enchantment can carry.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public final class EnchantmentEffectComponents {
    /** The item is not dropped when its wearer dies (marker effect, never stored on a stack). */
    public static final DataComponentType<Boolean> PREVENT_EQUIPMENT_DROP = new DataComponentType<>("minecraft:prevent_equipment_drop", (tag, key, value) -> tag.putBoolean(key, value), (tag, key) -> tag.getBoolean(key));

    private EnchantmentEffectComponents() {}
}
