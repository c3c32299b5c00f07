// Stand-in for Minecraft's illagers: hostile pathfinders that wander, look at and hunt players, and stick together.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractIllager extends PathfinderMob {
    protected AbstractIllager(EntityType<? extends AbstractIllager> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.35);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(24.0);
        // All illagers get these values; in Minecraft evokers move at 0.5, and evokers and
        // vindicators follow only 12 blocks.
        getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(32.0);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(5.0);
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 15.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this, AbstractIllager.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Illagers fight side by side. */
    @Override
    public boolean isAlliedTo(Entity other) { return other instanceof AbstractIllager || super.isAlliedTo(other); }
}
