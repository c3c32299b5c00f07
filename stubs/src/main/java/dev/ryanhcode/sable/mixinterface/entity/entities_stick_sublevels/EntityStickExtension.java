// Stand-in for Sable's EntityStickExtension: an entity stuck to a sub-level's plot keeps its plot position.
package dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels;

import net.minecraft.world.phys.Vec3;

public interface EntityStickExtension {
    /** Position in plot coordinates while the entity sticks to a sub-level's plot, else null. */
    Vec3 sable$getPlotPosition();
    void sable$setPlotPosition(Vec3 plotPosition);
}
