// Stand-in for Minecraft's Heightmap: the kinds of column height a level answers (see Level.getHeight).
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    /** WORLD_SURFACE: first air above any block; MOTION_BLOCKING(_NO_LEAVES): above anything with collision or fluid; OCEAN_FLOOR: above anything with collision. */
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR }

    private Heightmap() {}
}
