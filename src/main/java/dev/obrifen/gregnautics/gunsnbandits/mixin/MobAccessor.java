/*
 * Exposes three protected fields of Mob: the goal selector, the target selector and the per-hand
 * drop-chance array, which is returned as the mob's own array.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Mob.class, remap = false)
public interface MobAccessor {
    @Accessor("goalSelector")
    GoalSelector hsg$getGoals();

    @Accessor("targetSelector")
    GoalSelector hsg$getTargets();

    @Accessor("handDropChances")
    float[] hsg$getHandDropChances();
}
