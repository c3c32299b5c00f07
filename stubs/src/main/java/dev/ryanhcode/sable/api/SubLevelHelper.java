// Stand-in for Sable's sub-level helper: which sub-level holds a position, intersects a box, or carries an entity.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SubLevelHelper {
    /** The sub-level whose plot holds this block position (plot coordinates), or null. */
    public SubLevel getContaining(Level level, BlockPos pos) {
        for (SubLevel sub : SubLevelContainer.getContainer(level).getAllSubLevels())
            if (sub.getPlot().contains(pos)) return sub;
        return null;
    }

    public SubLevel getContaining(Level level, Vec3 pos) { return getContaining(level, BlockPos.containing(pos)); }

    /** Sub-levels whose world-space bounds touch the box. */
    public List<SubLevel> getAllIntersecting(Level level, BoundingBox3d box) {
        return SubLevelContainer.getContainer(level).getAllSubLevels().stream().filter(sub -> sub.boundingBox().intersects(box)).toList();
    }

    /** The sub-level of the entity's vehicle (a seat in a plot, or a seat moving with a ship), or null. */
    public SubLevel getVehicleSubLevel(Entity entity) {
        Entity vehicle = entity.getVehicle();
        if (vehicle == null) return null;
        SubLevel containing = getContaining(vehicle.level(), vehicle.position());
        return containing != null ? containing : getTrackingSubLevel(vehicle);
    }

    public SubLevel getTrackingSubLevel(Entity entity) { return ((EntityMovementExtension) entity).sable$getTrackingSubLevel(); }
}
