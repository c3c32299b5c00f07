/*
 * Re-aims projectiles fired by tagged shooters who ride a vehicle sub-level. The world-space pitch
 * and yaw are converted to vehicle-local angles from the sub-level's current orientation and
 * passed on. The original shot logic then runs with those angles.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.ShotDirection;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = Projectile.class, remap = false)
public abstract class RaiderProjectileMixin {
    @WrapMethod(method = "shootFromRotation(Lnet/minecraft/world/entity/Entity;FFFFF)V")
    private void hsg$worldAim(Entity shooter, float pitch, float yaw, float roll, float velocity,
            float inaccuracy, Operation<Void> original) {
        // A nonzero roll, inactive TaCZ support or an untagged shooter keeps the original call
        // with unchanged angles.
        if (roll != 0f || !GunsNBandits.taczActive() || !GunsNBandits.data(shooter).contains(GunsNBandits.DATA)) {
            original.call(shooter, pitch, yaw, roll, velocity, inaccuracy);
            return;
        }
        SubLevel sub = Sable.HELPER.getVehicleSubLevel(shooter);
        if (sub == null) { original.call(shooter, pitch, yaw, roll, velocity, inaccuracy); return; }
        // The result's index 0 is used as pitch and index 1 as yaw.
        float[] local = ShotDirection.toVehicleAngles(pitch, yaw, sub.logicalPose().orientation());
        original.call(shooter, local[0], local[1], roll, velocity, inaccuracy);
    }
}
