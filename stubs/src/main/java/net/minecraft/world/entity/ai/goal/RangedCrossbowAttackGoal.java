// Stand-in for Minecraft's RangedCrossbowAttackGoal: close in on the target, charge the crossbow, shoot an arrow.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class RangedCrossbowAttackGoal<T extends Mob> extends Goal {
    /**
     * A fixed charge time in this stub; Minecraft's goal waits the charge duration the crossbow
     * item reports.
     */
    public static final int CHARGE_TICKS = 25;
    private final T mob;
    private final double speedModifier;
    private final float attackRadiusSqr;
    private int chargeTicks, delay;

    public RangedCrossbowAttackGoal(T mob, double speedModifier, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.getMainHandItem().getItem() instanceof CrossbowItem;
    }

    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void stop() {
        mob.stopUsingItem();
        mob.getNavigation().stop();
        chargeTicks = 0;
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        boolean sees = mob.getSensing().hasLineOfSight(target);
        boolean inRange = sees && mob.distanceToSqr(target) <= attackRadiusSqr;
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (!inRange) {
            if (mob.tickCount % 10 == 0 || mob.getNavigation().isDone()) mob.getNavigation().moveTo(target, speedModifier);
            mob.stopUsingItem();
            chargeTicks = 0;
            return;
        }
        mob.getNavigation().stop();
        if (delay > 0) { delay--; return; }
        if (chargeTicks++ == 0) mob.startUsingItem(InteractionHand.MAIN_HAND);
        if (chargeTicks < CHARGE_TICKS) return;
        mob.stopUsingItem();
        chargeTicks = 0;
        delay = 20 + mob.getRandom().nextInt(20);
        // This stub makes and launches the arrow itself; Minecraft's goal calls the mob's ranged
        // attack, which fires the loaded crossbow.
        Arrow arrow = new Arrow(mob.level(), mob, new ItemStack(Items.ARROW), mob.getMainHandItem());
        double dx = target.getX() - mob.getX(), dz = target.getZ() - mob.getZ();
        double dy = target.getY(1.0 / 3.0) - arrow.getY() + Math.sqrt(dx * dx + dz * dz) * 0.2;
        arrow.shoot(dx, dy, dz, 1.6F, 6.0F);
        mob.level().addFreshEntity(arrow);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.HOSTILE, 1.0F, 1.0F);
    }
}
