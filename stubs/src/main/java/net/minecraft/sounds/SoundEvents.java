// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ARROW_SHOOT = of("entity.arrow.shoot");
    public static final SoundEvent CROSSBOW_SHOOT = of("item.crossbow.shoot");
    public static final SoundEvent CHEST_OPEN = of("block.chest.open");

    /**
     * Not registered here, unlike Minecraft's, which enter the sound registry.
     */
    private static SoundEvent of(String name) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name)); }
    private SoundEvents() {}
}
