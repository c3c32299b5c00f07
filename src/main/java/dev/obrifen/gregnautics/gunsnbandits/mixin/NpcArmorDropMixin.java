/*
 * Moves armor drops for mobs that NpcArmor applies to into this mod's own code. While
 * dropCustomDeathLoot runs, the vanilla per-slot chance for armor slots is forced to zero. After
 * the method finishes, NpcArmor.drop handles the armor. Other slots, and mobs NpcArmor does not
 * apply to, keep their original chance.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.obrifen.gregnautics.gunsnbandits.NpcArmor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Mob.class, remap = false)
public abstract class NpcArmorDropMixin {
    @WrapOperation(
        method = "dropCustomDeathLoot",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Mob;getEquipmentDropChance(Lnet/minecraft/world/entity/EquipmentSlot;)F"
        ),
        require = 1
    )
    private float hsg$replaceArmorChance(Mob mob, EquipmentSlot slot, Operation<Float> original) {
        // With a zero chance, the vanilla loop drops nothing from armor slots, so the tail hook is
        // the only path that drops armor and none drops twice.
        return NpcArmor.applies(mob) && NpcArmor.armorSlot(slot) ? 0.0F : original.call(mob, slot);
    }

    @Inject(method = "dropCustomDeathLoot", at = @At("TAIL"), require = 1)
    private void hsg$wornArmor(ServerLevel level, DamageSource source, boolean playerKill, CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        if (NpcArmor.applies(mob)) {
            NpcArmor.drop(mob, playerKill);
        }
    }
}
