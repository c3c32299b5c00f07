// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest attackable entity of a type in range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        setFlags(EnumSet.of(Flag.TARGET));
        this.targetConditions = TargetingConditions.forCombat().range(getFollowDistance()).selector(selector);
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double distance) { return mob.getBoundingBox().inflate(distance, 4.0, distance); }

    /** The nearest entity of the type within the follow distance that the conditions accept. */
    protected void findTarget() {
        double distance = getFollowDistance();
        targetConditions.range(distance);
        target = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : mob.level().getEntities(mob, getTargetSearchArea(distance), targetType::isInstance)) {
            LivingEntity living = (LivingEntity) entity;
            if (mob.distanceToSqr(living) < best && canAttack(living, targetConditions)) {
                best = mob.distanceToSqr(living);
                target = living;
            }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }
}
