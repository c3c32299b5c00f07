// Stand-in for Sable's JOMLConversion: converts between Minecraft's Vec3 and JOML vectors.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class JOMLConversion {
    private JOMLConversion() { }

    public static Vector3d toJOML(Vec3 v) { return new Vector3d(v.x, v.y, v.z); }
    public static Vec3 toMojang(Vector3dc v) { return new Vec3(v.x(), v.y(), v.z()); }
}
