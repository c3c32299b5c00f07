// Stand-in for Minecraft's Vindicator: an illager fighting in melee.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;

public class Vindicator extends AbstractIllager {
    public Vindicator(EntityType<? extends Vindicator> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Minecraft uses a vindicator-specific melee goal here.
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
    }
}
