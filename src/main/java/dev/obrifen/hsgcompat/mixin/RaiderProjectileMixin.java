/*
 * Wraps Projectile.shootFromRotation so that a tagged shooter riding a Sable sub-level has its
 * world pitch and yaw converted into the vehicle's frame before the original aiming runs.
 */
package dev.obrifen.hsgcompat.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.obrifen.hsgcompat.CompatMod;
import dev.obrifen.hsgcompat.ShotDirection;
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
        // Applies only when roll is zero, TACZ is active and the shooter holds CompatMod.DATA.
        // Every other call, and any shooter not on a vehicle, passes through unchanged.
        if (roll == 0F && CompatMod.taczActive() && CompatMod.data(shooter).contains(CompatMod.DATA)) {
            SubLevel vehicle = Sable.HELPER.getVehicleSubLevel(shooter);
            if (vehicle != null) {
                // The result holds pitch at index 0 and yaw at index 1, computed against the
                // sub-level's current orientation.
                var local = ShotDirection.toVehicleAngles(pitch, yaw, vehicle.logicalPose().orientation());
                original.call(shooter, local[0], local[1], roll, velocity, inaccuracy);
                return;
            }
        }
        original.call(shooter, pitch, yaw, roll, velocity, inaccuracy);
    }
}
