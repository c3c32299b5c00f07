// Stand-in for Sable's EntityMovementExtension: the sub-level an entity stands on and moves with.
package dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision;

import dev.ryanhcode.sable.sublevel.SubLevel;

public interface EntityMovementExtension {
    /** The sub-level this entity stands on (tracks), or null in plain world space. */
    SubLevel sable$getTrackingSubLevel();
    void sable$setTrackingSubLevel(SubLevel subLevel);
}
