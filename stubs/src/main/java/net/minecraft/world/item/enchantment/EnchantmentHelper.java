// Stand-in for Minecraft's EnchantmentHelper: asks whether a stack's enchantments carry an effect.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** The effect components of the enchantments that have any here. */
    private static final Map<ResourceLocation, Set<DataComponentType<?>>> EFFECTS = Map.of(
            ResourceLocation.withDefaultNamespace("vanishing_curse"), Set.of(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP));

    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        // Effects come from the fixed table, not from registered enchantment definitions.
        for (ResourceLocation id : stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).keySet())
            if (EFFECTS.getOrDefault(id, Set.of()).contains(effect)) return true;
        return false;
    }

    private EnchantmentHelper() {}
}
