/*
 * A ranged combat goal for crew holding a TACZ gun, ticked every tick while the target stays
 * valid. Each tick it may switch between close and far weapons, redraws when the held stack
 * changes, and walks toward the target when the target is hidden or beyond farDistance. It aims
 * only within range and sight, holds fire when an ally blocks the line, and shoots with Gaussian
 * spread. On failure it bolts, reloads, switches weapon, or requests a restore. Once a restore is
 * requested, the goal never starts again.
 */
package dev.obrifen.gregnautics.gunsnbandits.tacz;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.GunsNBanditsConfig;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class RaiderGunGoal extends Goal {
    private final PathfinderMob mob;
    private final GunsNBanditsConfig.Loadout settings;
    /**
     * The stack last drawn. It is compared by identity with the main-hand stack to detect a swap.
     */
    private ItemStack drawn = ItemStack.EMPTY;
    /**
     * nextShot and nextSwitch are tickCount deadlines that gate firing and weapon switching.
     */
    private int nextShot;
    private int nextSwitch;
    /**
     * Once set, this is never cleared here, so canUse stays false for good.
     */
    private boolean restoreQueued;

    public RaiderGunGoal(PathfinderMob mob, GunsNBanditsConfig.Loadout settings) {
        this.mob = mob;
        this.settings = settings;
        // MOVE and LOOK keep other goals that claim movement or looking from running at the same
        // time.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        // Needs no pending restore, TACZ active, crew data on the mob, a non-captain holding a
        // gun, and a live target that is not a spectator, not in creative mode, not crew and not
        // allied.
        return !restoreQueued && GunsNBandits.taczActive() && GunsNBandits.data(mob).contains(GunsNBandits.DATA)
                && !mob.getTags().contains("hostile_skies_captain") && mob.getMainHandItem().getItem() instanceof IGun
                && target != null && target.isAlive() && !target.isSpectator()
                && !(target instanceof Player player && player.isCreative())
                && !GunsNBandits.data(target).contains(GunsNBandits.DATA) && !mob.isAlliedTo(target);
    }

    @Override public boolean requiresUpdateEveryTick() { return true; }

    static boolean canWalk(PathfinderMob mob) {
        // Walking rules out riding and being attached to a sublevel plot.
        return !mob.isPassenger() && ((EntityStickExtension) mob).sable$getPlotPosition() == null;
    }

    private boolean canApproach(LivingEntity target) {
        if (!canWalk(mob)) return false;
        SubLevel ship = Sable.HELPER.getTrackingSubLevel(mob);
        // The mob may approach only on foot, and only when it is on no ship or on the same ship as
        // the target.
        return ship == null || ship == Sable.HELPER.getTrackingSubLevel(target);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
        IGunOperator.fromLivingEntity(mob).aim(false);
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        IGunOperator operator = IGunOperator.fromLivingEntity(mob);
        // The distance is squared, so it is compared below with squared farDistance and squared
        // range.
        double distance = mob.distanceToSqr(target);
        boolean close = TaczSupport.isClose(mob);
        // Switches only when the wanted mode differs from the current one and the lockout has
        // passed. nextSwitch is set even if the switch fails, so a retry waits 20 ticks.
        if (mob.tickCount >= nextSwitch && settings.wantsClose(close, distance) != close) {
            nextSwitch = mob.tickCount + 20;
            if (TaczSupport.switchWeapon(mob)) {
                drawn = mob.getMainHandItem();
                // After a successful switch, the rest of this tick is skipped.
                return;
            }
        }
        ItemStack held = mob.getMainHandItem();
        // Redraws when the main-hand stack is a different object or the operator holds no gun
        // item.
        if (drawn != held || operator.getDataHolder().currentGunItem == null) {
            operator.draw(() -> held);
            drawn = held;
        }
        boolean visible = mob.getSensing().hasLineOfSight(target);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (canApproach(target) && (!visible || distance > settings.farDistance * settings.farDistance)) {
            // Repaths every 10 ticks, not on every tick.
            if (mob.tickCount % 10 == 0) mob.getNavigation().moveTo(target, 0.7);
        } else {
            mob.getNavigation().stop();
            mob.setSprinting(false);
        }
        // For example, a range of 32 means aiming only within a squared distance of 1024 and with
        // line of sight.
        if (distance > settings.range * settings.range || !visible) {
            operator.aim(false);
            return;
        }
        operator.aim(true);
        if (mob.tickCount < nextShot) return;
        Vec3 start = mob.getEyePosition();
        // Aims at 60% of the target's height.
        Vec3 end = target.position().add(0, target.getBbHeight() * 0.6, 0);
        // Hold fire while an ally stands in the line of fire
        for (Entity entity : mob.level().getEntities(mob, mob.getBoundingBox().expandTowards(end.subtract(start)).inflate(1),
                e -> e != target && e instanceof LivingEntity && (mob.isAlliedTo(e) || GunsNBandits.data(e).contains(GunsNBandits.DATA)))) {
            // Candidates come from a box swept from the mob toward the aim point and inflated by
            // 1. Each ally's box, grown by 0.3, is tested against the shot segment.
            if (entity.getBoundingBox().inflate(0.3).clip(start, end).isPresent()) return;
        }
        Vec3 delta = end.subtract(start);
        // For a target straight along +z, atan2 gives 90°, and subtracting 90 gives a yaw of 0. A
        // target above gives a negative pitch.
        float yaw = (float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90);
        float pitch = (float) -Math.toDegrees(Math.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)));
        double spread = close ? settings.closeSpreadDegrees : settings.spreadDegrees;
        // Spread is the standard deviation in degrees. For example, a spread of 2 puts about 68%
        // of shots within ±2° on each axis.
        float shotYaw = yaw + (float) (mob.getRandom().nextGaussian() * spread);
        float shotPitch = pitch + (float) (mob.getRandom().nextGaussian() * spread);
        ShootResult result = operator.shoot(() -> shotPitch, () -> shotYaw);
        // The fire cooldown starts only after a successful shot.
        if (result == ShootResult.SUCCESS)
            nextShot = mob.tickCount + (close ? settings.closeShotIntervalTicks : settings.shotIntervalTicks);
        else if (result == ShootResult.NEED_BOLT) operator.bolt();
        else if (result == ShootResult.NO_AMMO) {
            IGun gun = (IGun) held.getItem();
            // With no ammo, it reloads if dummy ammo remains, otherwise switches weapon, and
            // otherwise requests a restore.
            if (gun.getDummyAmmoAmount(held) > 0) operator.reload();
            else if (TaczSupport.switchWeapon(mob)) {
                drawn = mob.getMainHandItem();
                nextSwitch = mob.tickCount + 20;
            } else queueRestore();
        } else if (result == ShootResult.NOT_DRAW) operator.draw(() -> held);
        else if (result == ShootResult.ID_NOT_EXIST || result == ShootResult.NOT_GUN) queueRestore();
    }

    private void queueRestore() {
        // The latch sends requestRestore at most once for each goal instance.
        if (!restoreQueued) {
            restoreQueued = true;
            GunsNBandits.requestRestore(mob);
        }
    }
}
