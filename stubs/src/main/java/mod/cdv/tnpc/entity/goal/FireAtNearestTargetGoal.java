// Stand-in for TaCZ NPCs' gun goal: shoot the target in range, strike it with the gun when in reach.
package mod.cdv.tnpc.entity.goal;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import java.util.EnumSet;
import mod.cdv.tnpc.entity.AutoGunOperator;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class FireAtNearestTargetGoal extends Goal {
    public static final float MELEE_DAMAGE = 3.0F;
    private final AutoGunOperator mob;
    private final double speed;
    private final float range;
    private int nextAttack;

    public FireAtNearestTargetGoal(AutoGunOperator mob, double speed, float range) {
        this.mob = mob;
        this.speed = speed;
        this.range = range;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.getMainHandItem().getItem() instanceof IGun;
    }

    @Override public boolean canContinueToUse() { return canUse(); }
    @Override public boolean requiresUpdateEveryTick() { return true; }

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
        ItemStack held = mob.getMainHandItem();
        if (operator.getDataHolder().currentGunItem == null || operator.getDataHolder().currentGunItem.get() != held) operator.draw(() -> held);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (mob.hasMelee()) {
            // The gun is used as a club on a target within reach.
            operator.aim(false);
            mob.getNavigation().stop();
            if (mob.tickCount >= nextAttack) {
                target.hurt(mob.damageSources().mobAttack(mob), MELEE_DAMAGE);
                nextAttack = mob.tickCount + 20;
            }
            return;
        }
        if (mob.distanceToSqr(target) > range * range || !mob.getSensing().hasLineOfSight(target)) {
            operator.aim(false);
            if (mob.tickCount % 10 == 0) mob.getNavigation().moveTo(target, speed);
            return;
        }
        mob.getNavigation().stop();
        operator.aim(true);
        IGun gun = (IGun) held.getItem();
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(held)).orElse(null);
        if (mob.tickCount < nextAttack || index == null) return;
        // Without ammo checks the magazine is topped up before each shot, so no round is ever spent.
        if (!mob.needCheckAmmo()) gun.setCurrentAmmoCount(held, index.getGunData().getAmmoAmount());
        Vec3 delta = target.position().add(0, target.getBbHeight() * 0.6, 0).subtract(mob.getEyePosition());
        float yaw = (float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90);
        float pitch = (float) -Math.toDegrees(Math.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)));
        ShootResult result = operator.shoot(() -> pitch, () -> yaw);
        if (result == ShootResult.SUCCESS) nextAttack = mob.tickCount + index.getGunData().getShootIntervalTicks();
        else if (result == ShootResult.NEED_BOLT) operator.bolt();
        else if (result == ShootResult.NO_AMMO) operator.reload();
        else if (result == ShootResult.NOT_DRAW) operator.draw(() -> held);
    }
}
