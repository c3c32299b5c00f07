// Stand-in for Minecraft's MobEffects: the status effects the raid code reads.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect BAD_OMEN = new MobEffect("effect.minecraft.bad_omen");

    private MobEffects() {}
}
