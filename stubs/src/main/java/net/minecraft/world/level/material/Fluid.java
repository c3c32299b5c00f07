// Stand-in for Minecraft's Fluid: a kind of fluid (water, lava, or none).
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState source;

    public Fluid(String name) { this.name = name; this.source = new FluidState(this); }

    /** The full source state of this fluid. */
    public FluidState defaultFluidState() { return source; }
    @Override public String toString() { return name; }
}
