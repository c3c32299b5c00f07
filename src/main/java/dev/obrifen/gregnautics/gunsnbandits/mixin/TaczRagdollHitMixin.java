/*
 * Turns a TaCZ bullet's block hit into an entity hit when the struck block belongs to a ragdoll.
 * RagdollBulletHit.source maps the block to its living entity. The bullet's own onHitEntity then
 * runs inside RagdollBulletHit.pipe, after which the bullet is removed and the block handling is
 * cancelled.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.TacHitResult;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.tacz.RagdollBulletHit;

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
    /**
     * The bullet's own entity-hit handler, reused so ragdoll hits take the normal entity path.
     */
    @Shadow
    protected abstract void onHitEntity(
            TacHitResult result, Vec3 start, Vec3 end);

    @Inject(method = "onHitBlock(Lnet/minecraft/world/phys/BlockHitResult;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true)
    private void hsg$ragdoll(
            BlockHitResult blockResult, Vec3 start, Vec3 end, CallbackInfo ci) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        // Only on the server, with the setting on, on a non-miss hit and with the ragdoll mod
        // loaded; otherwise the block hit proceeds as usual.
        if (!GunsNBandits.config.taczRagdollHitsEnabled ||
                blockResult.getType() == HitResult.Type.MISS ||
                !ModList.get().isLoaded("sable_player_ragdoll") ||
                !(bullet.level() instanceof ServerLevel level)) return;

        LivingEntity source = RagdollBulletHit.source(level, blockResult.getBlockPos());
        // With no owning entity, or when the ragdoll belongs to the shooter, the hit stays a plain
        // block hit.
        if (source == null || source == bullet.getOwner()) return;

        TacHitResult result = new TacHitResult(new EntityKineticBullet.EntityResult(
                source, blockResult.getLocation(), false));
        RagdollBulletHit.pipe(() ->
                onHitEntity(result, start, end));
        // The bullet is discarded and the cancel skips the original block-hit handling, so the
        // block impact does not also apply.
        bullet.discard();
        ci.cancel();
    }
}
