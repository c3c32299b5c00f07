// Stand-in for Minecraft's TargetingConditions: who a mob may target or look at (range, sight, filter).
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true, testInvisible = true;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }

    public static TargetingConditions forCombat() { return new TargetingConditions(true); }
    public static TargetingConditions forNonCombat() { return new TargetingConditions(false); }

    public TargetingConditions range(double range) { this.range = range; return this; }
    public TargetingConditions ignoreLineOfSight() { checkLineOfSight = false; return this; }
    public TargetingConditions ignoreInvisibilityTesting() { testInvisible = false; return this; }
    public TargetingConditions selector(Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    /** Alive, not a spectator, passes the filter; in combat attackable and not allied; within range; in sight of a mob tester. */
    public boolean test(LivingEntity tester, LivingEntity target) {
        if (tester == target || !target.isAlive() || target.isSpectator()) return false;
        if (selector != null && !selector.test(target)) return false;
        // Without a tester this stub skips Minecraft's refusal of combat targets on peaceful
        // difficulty.
        if (tester == null) return !isCombat || target.canBeSeenAsEnemy();
        if (isCombat && (!tester.canAttack(target) || tester.isAlliedTo(target))) return false;
        if (range > 0) {
            // Fixed 0.07 here; Minecraft scales an invisible target's range by its worn armour,
            // 0.07 being the bare case.
            double max = Math.max(range * (testInvisible && target.isInvisible() ? 0.07 : 1.0), 2.0);
            if (tester.distanceToSqr(target.getX(), target.getY(), target.getZ()) > max * max) return false;
        }
        return !checkLineOfSight || !(tester instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }
}
