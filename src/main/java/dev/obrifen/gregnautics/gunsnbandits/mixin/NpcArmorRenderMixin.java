/*
 * Hides armor when the NPC mod draws a gun-operator NPC, without changing the entity's equipment.
 * The getItemBySlot call inside render is wrapped. An armor-slot stack whose item registry id
 * NpcArmor.config marks as not visible is swapped for an empty stack. The real stack stays in its
 * slot; only what this render call receives changes.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.obrifen.gregnautics.gunsnbandits.NpcArmor;

import mod.cdv.tnpc.entity.AutoGunOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "mod.cdv.tnpc.client.render.AutoGunOperatorRenderer", remap = false)
public abstract class NpcArmorRenderMixin {
    /**
     * require, expect and allow are all 1, so exactly one getItemBySlot call in render must match;
     * more than one match fails the allow check.
     */
    @WrapOperation(
        method = "render(Lmod/cdv/tnpc/entity/AutoGunOperator;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(
            value = "INVOKE",
            target = "Lmod/cdv/tnpc/entity/AutoGunOperator;getItemBySlot(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"
        ),
        require = 1,
        expect = 1,
        allow = 1
    )
    private ItemStack hsg$visualEquipment(AutoGunOperator npc, EquipmentSlot slot, Operation<ItemStack> original) {
        ItemStack stack = original.call(npc, slot);
        // The id is the item's registry key as text, in the namespaced form such as
        // minecraft:iron_helmet; because && short-circuits, non-armor slots never look up the id
        // and keep their stack.
        return NpcArmor.armorSlot(slot) && !NpcArmor.config.visible(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
            ? ItemStack.EMPTY
            : stack;
    }
}
