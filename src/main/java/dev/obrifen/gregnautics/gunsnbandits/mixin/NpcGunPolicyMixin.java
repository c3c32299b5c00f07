/*
 * Changes two behaviours of the NPC mod's gun operator, but only for entities whose data holds
 * this mod's tag or the land-raid tag. needCheckAmmo is forced to return true and hasMelee is
 * forced to return false. For untagged entities, both methods run their original bodies.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.landraid.LandRaids;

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
        // Setting a return value at HEAD of a cancellable injection skips the original method body
        // entirely.
        if (GunsNBandits.data((Entity) (Object) this).contains(GunsNBandits.DATA)
            || GunsNBandits.data((Entity) (Object) this).contains(LandRaids.TAG)) {
            ci.setReturnValue(true);
        }
    }

    @Inject(method = "hasMelee", at = @At("HEAD"), cancellable = true, require = 1)
    private void hsg$sidearmInsteadOfGunMelee(CallbackInfoReturnable<Boolean> ci) {
        // Uses the same two-tag test as above, so both overrides always apply to the same set of
        // entities.
        if (GunsNBandits.data((Entity) (Object) this).contains(GunsNBandits.DATA)
            || GunsNBandits.data((Entity) (Object) this).contains(LandRaids.TAG)) {
            ci.setReturnValue(false);
        }
    }
}
