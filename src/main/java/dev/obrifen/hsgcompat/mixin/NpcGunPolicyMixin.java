/*
 * Overrides two answers of the gun-operator NPC for entities whose data holds either
 * CompatMod.DATA or LandRaids.TAG. Ammo checks are forced on and melee is reported as unavailable.
 * Entities without either tag fall through to the original methods.
 */
package dev.obrifen.hsgcompat.mixin;

import dev.obrifen.gregnautics.gunsnbandits.landraid.LandRaids;
import dev.obrifen.hsgcompat.CompatMod;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mod.cdv.tnpc.entity.AutoGunOperator", remap = false)
public abstract class NpcGunPolicyMixin {
    @Inject(method = "needCheckAmmo", at = @At("HEAD"), cancellable = true, require = 1)
    private void hsg$finiteAmmo(CallbackInfoReturnable<Boolean> ci) {
        // setReturnValue at HEAD cancels needCheckAmmo, so its own logic does not run for tagged
        // NPCs.
        if (CompatMod.data((Entity) (Object) this).contains(CompatMod.DATA)
                || CompatMod.data((Entity) (Object) this).contains(LandRaids.TAG))
            ci.setReturnValue(true);
    }

    @Inject(method = "hasMelee", at = @At("HEAD"), cancellable = true, require = 1)
    private void hsg$sidearmInsteadOfGunMelee(CallbackInfoReturnable<Boolean> ci) {
        // Reporting false makes callers treat tagged NPCs as having no melee attack, whatever the
        // original method would have decided.
        if (CompatMod.data((Entity) (Object) this).contains(CompatMod.DATA)
                || CompatMod.data((Entity) (Object) this).contains(LandRaids.TAG))
            ci.setReturnValue(false);
    }
}
