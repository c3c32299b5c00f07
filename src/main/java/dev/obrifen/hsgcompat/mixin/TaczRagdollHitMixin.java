/*
 * Intercepts kinetic bullet block impacts so that a hit on a ragdoll block is handed to the
 * bullet's entity-hit handling against the living entity the ragdoll stands for. The injection
 * runs at the start of the block-hit handler and cancels it when it redirects, so the normal block
 * impact never runs for such hits.
 */
package dev.obrifen.hsgcompat.mixin;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.TacHitResult;

import dev.obrifen.hsgcompat.CompatMod;
import dev.obrifen.hsgcompat.tacz.RagdollBulletHit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class TaczRagdollHitMixin {
    @Shadow protected abstract void onHitEntity(TacHitResult result, Vec3 start, Vec3 end);

    @Inject(method = "onHitBlock(Lnet/minecraft/world/phys/BlockHitResult;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true)
    private void hsg$ragdoll(BlockHitResult hit, Vec3 start, Vec3 end, CallbackInfo ci) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        // All four must hold: the feature is enabled, the hit is not a miss, the ragdoll mod is
        // loaded, and the bullet is on the server side; otherwise the normal block hit proceeds
        // untouched.
        if (CompatMod.config.taczRagdollHitsEnabled && hit.getType() != HitResult.Type.MISS && ModList.get().isLoaded("sable_player_ragdoll") && bullet.level() instanceof ServerLevel level) {
            LivingEntity source = RagdollBulletHit.source(level, hit.getBlockPos());
            // Hits on the shooter's own ragdoll are not redirected, and neither are blocks with no
            // living source.
            if (source != null && source != bullet.getOwner()) {
                // Redirect the block hit on a ragdoll part to the entity it belongs to
                TacHitResult result = new TacHitResult(new EntityKineticBullet.EntityResult(source, hit.getLocation(), false));
                // The entity hit runs with the ragdoll pipe flags raised; discarding and
                // cancelling afterwards ends the bullet and skips the block-hit logic.
                RagdollBulletHit.pipe(() -> onHitEntity(result, start, end));
                bullet.discard();
                ci.cancel();
            }
        }
    }
}
