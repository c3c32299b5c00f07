// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: an idle mob now and then walks to a dry spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.Path;

public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval = 120;
    private Path path;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /** About once per interval, picks a dry cell within 10 blocks that a path reaches. */
    @Override
    public boolean canUse() {
        // Minecraft's version also gives false once the mob has been idle for 100 ticks or more;
        // this stub only rolls the interval.
        if (mob.getRandom().nextInt(reducedTickDelay(interval)) != 0) return false;
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos candidate = mob.blockPosition().offset(mob.getRandom().nextInt(21) - 10, 0, mob.getRandom().nextInt(21) - 10);
            Path found = mob.getNavigation().createPath(candidate, 0);
            if (found == null || found.getNodeCount() < 2) continue;
            BlockPos end = found.getEndNode().asBlockPos();
            if (!mob.level().getFluidState(end).isEmpty() || !mob.level().getFluidState(end.below()).isEmpty()) continue;
            path = found;
            return true;
        }
        return false;
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
    @Override public void start() { mob.getNavigation().moveTo(path, speedModifier); }
    @Override public void stop() { mob.getNavigation().stop(); path = null; }
}
