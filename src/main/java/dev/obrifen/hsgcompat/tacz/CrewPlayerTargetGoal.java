/*
 * Player-targeting goal whose search distance is a fixed range given at construction rather than
 * the mob's follow-range attribute; both the target conditions and getFollowDistance use it.
 */
package dev.obrifen.hsgcompat.tacz;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

public final class CrewPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
    private final double range;

    public CrewPlayerTargetGoal(Mob mob, double range) {
        super(mob, Player.class, 0, true, false, null);
        this.range = range;
        this.targetConditions.range(range);
    }

    @Override
    protected double getFollowDistance() {
        return this.range;
    }
}
