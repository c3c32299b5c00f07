/*
 * A player-targeting goal whose search radius and follow distance are a fixed range, not the mob's
 * follow-range attribute.
 */
package dev.obrifen.gregnautics.gunsnbandits.tacz;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

public final class CrewPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
    private final double range;

    public CrewPlayerTargetGoal(Mob mob, double range) {
        // An interval of 0 searches on every call. It needs line of sight but not a reachable
        // path.
        super(mob, Player.class, 0, true, false, null);
        this.range = range;
        this.targetConditions.range(range);
    }

    @Override
    protected double getFollowDistance() {
        return range;
    }
}
