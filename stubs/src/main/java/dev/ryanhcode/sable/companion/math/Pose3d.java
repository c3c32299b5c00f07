// Stand-in for Sable's Pose3d: position + orientation mapping plot coordinates (around a rotation point) to the world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class Pose3d {
    private final Vector3d position, rotationPoint;
    private final Quaterniond orientation;

    /** world = position + orientation * (plot - rotationPoint). */
    public Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) {
        this.position = new Vector3d(position);
        this.orientation = new Quaterniond(orientation);
        this.rotationPoint = new Vector3d(rotationPoint);
    }

    public Vector3dc position() { return position; }
    public Quaterniondc orientation() { return orientation; }
    public Vector3dc rotationPoint() { return rotationPoint; }

    public Vector3d transformPosition(Vector3dc plot) { return orientation.transform(new Vector3d(plot).sub(rotationPoint)).add(position); }
    public Vector3d transformPositionInverse(Vector3dc world) { return orientation.transformInverse(new Vector3d(world).sub(position)).add(rotationPoint); }
    public Vec3 transformPosition(Vec3 plot) { return JOMLConversion.toMojang(transformPosition(JOMLConversion.toJOML(plot))); }
    public Vec3 transformPositionInverse(Vec3 world) { return JOMLConversion.toMojang(transformPositionInverse(JOMLConversion.toJOML(world))); }
}
