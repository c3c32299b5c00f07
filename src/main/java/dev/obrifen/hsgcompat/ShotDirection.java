/*
 * Converts pitch and yaw in degrees to unit direction vectors and re-expresses a world aim
 * direction in a ship's local frame.
 */
package dev.obrifen.hsgcompat;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

public final class ShotDirection {
    private ShotDirection() {}

    /**
     * Yaw 0 points along +z and positive pitch points down; for example, pitch 0 and yaw 90 give
     * (-1, 0, 0).
     */
    public static Vector3d direction(double pitch, double yaw) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(yaw);
        return new Vector3d(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    // Converts world pitch/yaw into angles relative to the given ship orientation.
    public static float[] toVehicleAngles(float pitch, float yaw, Quaterniondc shipRotation) {
        // invert writes into a new quaternion and leaves shipRotation unchanged. The atan2 calls
        // below undo direction(), so an identity rotation returns the input pitch and a yaw in
        // (-180, 180].
        Vector3d direction =
                shipRotation.invert(new Quaterniond()).transform(direction(pitch, yaw));
        return new float[] {
            (float) -Math.toDegrees(Math.atan2(direction.y, Math.hypot(direction.x, direction.z))),
            (float) Math.toDegrees(Math.atan2(-direction.x, direction.z))
        };
    }
}
