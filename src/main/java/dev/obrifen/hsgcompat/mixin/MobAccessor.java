/*
 * Exposes Mob's goal selector, target selector and hand drop-chance array as generated getters, so
 * other code can read these fields without reflection.
 */
package dev.obrifen.hsgcompat.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Mob.class, remap = false)
public interface MobAccessor {
    @Accessor("goalSelector") GoalSelector hsg$getGoals();
    @Accessor("targetSelector") GoalSelector hsg$getTargets();
    @Accessor("handDropChances") float[] hsg$getHandDropChances();
}
