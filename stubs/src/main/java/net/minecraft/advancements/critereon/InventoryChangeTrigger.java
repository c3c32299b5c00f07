// Stand-in for Minecraft's InventoryChangeTrigger: grants inventory_changed criteria whose items the inventory holds.
package net.minecraft.advancements.critereon;

import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryChangeTrigger {
    public static final String ID = "minecraft:inventory_changed";

    /** Called when the stack changed in the inventory: every unmet inventory_changed criterion the inventory now satisfies is awarded. */
    public void trigger(ServerPlayer player, Inventory inventory, ItemStack stack) {
        MinecraftServer server = player.getServer();
        if (server == null || server.getAdvancements() == null) return;
        // The changed stack is ignored here, so a single-predicate criterion is met by any stack
        // in the inventory, whereas Minecraft then tests only the changed stack.
        for (AdvancementHolder advancement : server.getAdvancements().getAllAdvancements())
            for (Map.Entry<String, Criterion> criterion : advancement.value().criteria().entrySet())
                if (criterion.getValue().trigger().equals(ID) && matches(criterion.getValue(), inventory))
                    player.getAdvancements().award(advancement, criterion.getKey());
    }

    /** Every item predicate is met by some stack in the inventory. */
    private static boolean matches(Criterion criterion, Inventory inventory) {
        for (List<String> predicate : criterion.items()) {
            boolean found = false;
            for (int slot = 0; slot < inventory.getContainerSize() && !found; slot++)
                found = matches(inventory.getItem(slot), predicate);
            if (!found) return false;
        }
        return true;
    }

    private static boolean matches(ItemStack stack, List<String> ids) {
        if (stack.isEmpty()) return false;
        for (String id : ids) {
            if (id.startsWith("#") ? stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(id.substring(1))))
                    : BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ResourceLocation.parse(id))) return true;
        }
        return false;
    }
}
