package dev.obrifen.gregnautics.gunsnbandits;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/** Converts player pitch/yaw to a ship-local direction for weapon aiming. */
public final class ShotDirection {
    private ShotDirection() {}

    /** Returns a unit vector from player pitch and yaw angles. */
    public static Vector3d direction(double pitch, double yaw) {
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        // The Minecraft convention: yaw 0 faces +Z, and positive pitch points down.
        return new Vector3d(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /** Converts yaw and pitch into ship-local vertical/horizontal aim angles. */
    public static float[] toVehicleAngles(float pitch, float yaw, Quaterniondc orientation) {
        // invert writes into a new quaternion, so the caller's orientation is left unchanged.
        Vector3d local = orientation.invert(new Quaterniond()).transform(direction(pitch, yaw));
        // Returns {pitch, yaw} in degrees in the ship frame, using the same sign conventions as
        // direction().
        return new float[]{
            (float) -Math.toDegrees(Math.atan2(local.y, Math.hypot(local.x, local.z))),
            (float) Math.toDegrees(Math.atan2(-local.x, local.z))
        };
    }
}
