// Stand-in for Minecraft's ClipContext: a segment to trace through blocks, and which shapes and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    /** Which block shape stops the trace (the stand-ins have one shape per block, its collision shape, so all stop alike). */
    public enum Block { COLLIDER, OUTLINE, VISUAL }
    /** Which fluids stop the trace. */
    public enum Fluid { NONE, SOURCE_ONLY, ANY }

    private final Vec3 from, to;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        // Block is dropped; the game uses it to choose the stopping shape.
        this.from = from; this.to = to; this.fluid = fluid; this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Fluid fluid() { return fluid; }
    public CollisionContext collisionContext() { return collisionContext; }
}
