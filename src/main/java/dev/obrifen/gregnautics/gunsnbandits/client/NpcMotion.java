package dev.obrifen.gregnautics.gunsnbandits.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinterface.entity.entities_stick_sublevels.EntityStickExtension;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import mod.cdv.tnpc.entity.AutoGunOperator;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Estimates the horizontal walking speed of AutoGunOperators from their position since the previous call. Positions are measured in the
 * local frame of the sub-level the mob rides or tracks, so movement of the sub-level itself is not counted as walking.
 */
public final class NpcMotion {
    /**
     * Frame is the sub-level id the position was measured in, or null when the mob is in world
     * space.
     */
    private record Sample(UUID frame, Vector3d position) {
    }

    /**
     * Weak keys let removed mobs be collected without explicit cleanup.
     */
    private static final Map<AutoGunOperator, Sample> PREVIOUS = new WeakHashMap<>();

    public static float speed(AutoGunOperator mob) {
        SubLevel vehicle = Sable.HELPER.getVehicleSubLevel(mob);
        SubLevel sublevel = vehicle != null ? vehicle : ((EntityMovementExtension) mob).sable$getTrackingSubLevel();
        Vector3d location = new Vector3d(mob.getX(), mob.getY(), mob.getZ());
        UUID frame = sublevel == null ? null : sublevel.getUniqueId();
        if (sublevel != null) {
            // Translate then apply the inverse orientation, so the stored position is in the
            // sub-level's local frame.
            location.sub(sublevel.logicalPose().position());
            sublevel.logicalPose().orientation().invert(new Quaterniond()).transform(location);
        }

        // The sample is stored before any early return, so the next call always has a baseline
        // even when this one reports zero.
        Sample previous = PREVIOUS.put(mob, new Sample(frame, location));

        if (mob.isNoAi() || mob.isPassenger() || mob.isRemoved() || ((EntityStickExtension) mob).sable$getPlotPosition() != null
            || previous == null
            || !Objects.equals(frame, previous.frame())) {
            return 0;
        }

        double distance = Math.hypot(location.x - previous.position().x, location.z - previous.position().z);
        // Under 0.01 is treated as standing still; over 2 blocks is taken as a teleport or frame
        // jump rather than walking.
        if (distance < 0.01 || distance > 2) {
            return 0;
        }
        // Scaled so 0.25 blocks per call saturates at 1; e.g. 0.1 blocks gives 0.4.
        return (float) Math.min(distance * 4, 1);
    }
}
