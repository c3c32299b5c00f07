// Stand-in for Minecraft's CollisionContext: who collision shapes are asked for (an entity, or nobody).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface CollisionContext {
    /** The entity the shapes are for, or null for the empty context. */
    Entity getEntity();

    static CollisionContext empty() { return () -> null; }
    static CollisionContext of(Entity entity) { return () -> entity; }
}
