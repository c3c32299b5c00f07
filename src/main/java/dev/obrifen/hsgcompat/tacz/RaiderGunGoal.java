/*
 * Per-tick gun combat goal for raider mobs: it picks between close and far weapons, draws the held
 * gun, walks toward the target when allowed, aims, and fires with random spread on a cooldown.
 * canUse requires raider data, a held gun and a valid non-raider target, and tick runs every tick
 * because requiresUpdateEveryTick is true. When no usable gun is left, a restore request is sent
 * once and the goal stops being usable.
 */
package dev.obrifen.hsgcompat.tacz;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;

import dev.obrifen.hsgcompat.CompatConfig;
import dev.obrifen.hsgcompat.CompatMod;
import dev.obrifen.gregnautics.gunsnbandits.tacz.TaczSupport;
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
    private final CompatConfig.Loadout settings;
    /**
     * The stack last drawn through the operator, compared by identity to notice a changed main
     * hand.
     */
    private ItemStack drawn = ItemStack.EMPTY;
    /**
     * nextShot and nextSwitch are tickCount deadlines for the shot cooldown and the weapon-switch
     * cooldown.
     */
    private int nextShot;
    private int nextSwitch;
    /**
     * Once set it is never cleared here, so canUse stays false for this goal instance.
     */
    private boolean restoreQueued;

    public RaiderGunGoal(PathfinderMob mob, CompatConfig.Loadout settings) {
        this.mob = mob;
        this.settings = settings;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        // Captains never use this goal, and raiders never shoot other raiders, allies, spectators
        // or creative players.
        return !restoreQueued && CompatMod.taczActive() && CompatMod.data(mob).contains(CompatMod.DATA)
            && !mob.getTags().contains("hostile_skies_captain")
            && mob.getMainHandItem().getItem() instanceof IGun
            && target != null && target.isAlive() && !target.isSpectator() && !(target instanceof Player player && player.isCreative())
            && !CompatMod.data(target).contains(CompatMod.DATA) && !mob.isAlliedTo(target);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    static boolean canWalk(PathfinderMob mob) {
        // A mob riding something or stuck to a ship plot cannot path on its own.
        return !mob.isPassenger() && ((EntityStickExtension) mob).sable$getPlotPosition() == null;
    }

    private boolean canApproach(LivingEntity target) {
        if (!canWalk(mob)) {
            return false;
        }
        SubLevel own = Sable.HELPER.getTrackingSubLevel(mob);
        // On a ship the mob only approaches targets tracked by the same sub-level; off any ship it
        // always may.
        return own == null || own == Sable.HELPER.getTrackingSubLevel(target);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
        IGunOperator.fromLivingEntity(mob).aim(false);
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        IGunOperator operator = IGunOperator.fromLivingEntity(mob);
        double distance = mob.distanceToSqr(target);
        boolean close = TaczSupport.isClose(mob);
        // A switch is tried at most once every 20 ticks, and the cooldown restarts even if the
        // switch fails; after a successful switch the tick ends before drawing or shooting.
        if (mob.tickCount >= nextSwitch && settings.wantsClose(close, distance) != close) {
            nextSwitch = mob.tickCount + 20;
            if (TaczSupport.switchWeapon(mob)) {
                drawn = mob.getMainHandItem();
                return;
            }
        }
        ItemStack held = mob.getMainHandItem();
        // Redraws when the main-hand stack changed or the operator reports no current gun.
        if (drawn != held || operator.getDataHolder().currentGunItem == null) {
            operator.draw(() -> held);
            drawn = held;
        }
        boolean visible = mob.getSensing().hasLineOfSight(target);
        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        // Distances are squared: with farDistance 16, a visible target is approached only when the
        // squared distance exceeds 256, i.e. beyond 16 blocks.
        boolean approach = canApproach(target) && (!visible || distance > settings.farDistance * settings.farDistance);
        if (approach) {
            // The path is refreshed every 10 ticks instead of every tick.
            if (mob.tickCount % 10 == 0) {
                mob.getNavigation().moveTo(target, 0.7);
            }
        } else {
            mob.getNavigation().stop();
            mob.setSprinting(false);
        }
        // range is compared squared as well; out of range or out of sight the mob lowers its aim
        // and holds fire.
        if (distance > settings.range * settings.range || !visible) {
            operator.aim(false);
            return;
        }
        operator.aim(true);
        if (mob.tickCount < nextShot) {
            return;
        }

        Vec3 eye = mob.getEyePosition();
        // Aims at 60% of the target's height, e.g. 1.08 above the feet for a 1.8-tall target.
        Vec3 mass = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
        // Hold fire while an ally stands in the line of fire
        for (Entity crew : mob.level().getEntities(mob, mob.getBoundingBox().expandTowards(mass.subtract(eye)).inflate(1.0),
            candidate -> candidate != target && candidate instanceof LivingEntity
                && (mob.isAlliedTo(candidate) || CompatMod.data(candidate).contains(CompatMod.DATA)))) {
            // Each ally box is grown by 0.3, so shots that would only graze an ally also count as
            // blocked.
            if (crew.getBoundingBox().inflate(0.3).clip(eye, mass).isPresent()) {
                return;
            }
        }

        Vec3 line = mass.subtract(eye);
        // atan2(z, x) minus 90 gives Minecraft yaw, where 0 faces +Z: a target straight along +Z
        // gives 90 - 90 = 0; pitch is negated so that looking up is negative.
        float yaw = (float) (Math.toDegrees(Math.atan2(line.z, line.x)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(line.y, Math.sqrt(line.x * line.x + line.z * line.z)));
        double spread = close ? settings.closeSpreadDegrees : settings.spreadDegrees;
        // Gaussian spread on each axis: about two thirds of shots fall within spread degrees of
        // the true aim.
        float shotYaw = yaw + (float) (mob.getRandom().nextGaussian() * spread);
        float shotPitch = pitch + (float) (mob.getRandom().nextGaussian() * spread);
        ShootResult result = operator.shoot(() -> shotPitch, () -> shotYaw);
        if (result == ShootResult.SUCCESS) {
            // The cooldown starts only after a successful shot; every other result retries on the
            // next tick once handled.
            nextShot = mob.tickCount + (close ? settings.closeShotIntervalTicks : settings.shotIntervalTicks);
        } else if (result == ShootResult.NEED_BOLT) {
            operator.bolt();
        } else if (result == ShootResult.NO_AMMO) {
            IGun gun = (IGun) held.getItem();
            // Reloads while dummy ammo remains, otherwise tries another weapon, and failing that
            // queues a restore.
            if (gun.getDummyAmmoAmount(held) > 0) {
                operator.reload();
            } else if (TaczSupport.switchWeapon(mob)) {
                drawn = mob.getMainHandItem();
                nextSwitch = mob.tickCount + 20;
            } else {
                queueRestore();
            }
        } else if (result == ShootResult.NOT_DRAW) {
            operator.draw(() -> held);
        } else if (result == ShootResult.ID_NOT_EXIST || result == ShootResult.NOT_GUN) {
            queueRestore();
        }
    }

    private void queueRestore() {
        // The guard makes the restore request go out once per goal instance.
        if (!restoreQueued) {
            restoreQueued = true;
            CompatMod.requestRestore(mob);
        }
    }
}
