/*
 * Drives a ranged attack for an AutoGunOperator holding a bow or crossbow, active while its target
 * is alive and the per-NPC counter GNArrows is positive. Each tick it either walks toward a target
 * that is out of range or out of sight, or stands still and draws for a fixed number of ticks
 * before it spawns an arrow aimed at the target. delay counts the draw ticks and is reset whenever
 * the draw is interrupted or the goal stops.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;

import java.util.EnumSet;

import mod.cdv.tnpc.entity.AutoGunOperator;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RaidBowGoal extends Goal {
    private final AutoGunOperator npc;
    private int delay;

    RaidBowGoal(AutoGunOperator npc) {
        this.npc = npc;
        // Claiming MOVE and LOOK keeps other goals that need those flags from steering or aiming
        // the NPC while this one runs.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    static boolean ranged(ItemStack stack) {
        return stack.getItem() instanceof BowItem || stack.getItem() instanceof CrossbowItem;
    }

    @Override
    public boolean canUse() {
        return npc.getTarget() != null && npc.getTarget().isAlive() && ranged(npc.getMainHandItem())
                && GunsNBandits.data(npc).getInt("GNArrows") > 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void stop() {
        npc.stopUsingItem();
        delay = 0;
    }

    @Override
    public void tick() {
        LivingEntity target = npc.getTarget();
        if (target == null) {
            return;
        }
        npc.getLookControl().setLookAt(target, 30, 30);
        boolean crossbow = npc.getMainHandItem().getItem() instanceof CrossbowItem;
        // Range is compared squared, so a crossbow engages within 24 blocks and a bow within 18.
        double range = crossbow ? 24 : 18;
        if (npc.distanceToSqr(target) > range * range || !npc.hasLineOfSight(target)) {
            npc.getNavigation().moveTo(target, 0.9);
            npc.stopUsingItem();
            delay = 0;
            return;
        }
        npc.getNavigation().stop();
        if (delay == 0) {
            npc.startUsingItem(InteractionHand.MAIN_HAND);
        }
        // The draw lasts 50 ticks for a crossbow and 35 for a bow; delay counts up from 1, so the
        // arrow leaves on the tick delay reaches that number.
        if (++delay < (crossbow ? 50 : 35)) {
            return;
        }
        npc.stopUsingItem();
        delay = 0;
        Arrow arrow = new Arrow(npc.level(), npc, new ItemStack(Items.ARROW), npc.getMainHandItem());
        double dx = target.getX() - npc.getX();
        double dz = target.getZ() - npc.getZ();
        // Aims at the target's mid-height and adds 0.15 per block of horizontal distance to allow
        // for arrow drop, so at 10 blocks the aim rises by 1.5.
        double dy = target.getY(0.5) - arrow.getY() + Math.sqrt(dx * dx + dz * dz) * 0.15;
        arrow.shoot(dx, dy, dz, crossbow ? 2.4F : 1.6F, crossbow ? 5 : 9);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        // An arrow is only taken from the supply when the level accepts the spawned entity.
        if (npc.level().addFreshEntity(arrow)) {
            GunsNBandits.data(npc).putInt("GNArrows", GunsNBandits.data(npc).getInt("GNArrows") - 1);
        }
        npc.level().playSound(null, npc.blockPosition(), crossbow ? SoundEvents.CROSSBOW_SHOOT : SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1, 1);
    }
}
