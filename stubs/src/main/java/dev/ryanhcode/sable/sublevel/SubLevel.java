// Stand-in for Sable's SubLevel: a block region (plot) with an id and a pose placing it in the world.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public abstract class SubLevel {
    private final UUID id = UUID.randomUUID();
    private final Level level;
    private final LevelPlot plot;
    private Pose3d pose;

    protected SubLevel(Level level, LevelPlot plot) {
        this.level = level;
        this.plot = plot;
        Vector3d origin = new Vector3d(plot.getOrigin().getX(), plot.getOrigin().getY(), plot.getOrigin().getZ());
        this.pose = new Pose3d(origin, new Quaterniond(), origin);
    }

    public UUID getUniqueId() { return id; }
    public Level getLevel() { return level; }
    public LevelPlot getPlot() { return plot; }
    public Pose3d logicalPose() { return pose; }
    public void setPose(Pose3d pose) { this.pose = pose; }

    /** World-space bounds of the blocks built in the plot. */
    public BoundingBox3d boundingBox() {
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (BlockPos p : plot.getPlacedBlocks())
            for (int corner = 0; corner < 8; corner++) {
                Vec3 w = pose.transformPosition(new Vec3(p.getX() + (corner & 1), p.getY() + (corner >> 1 & 1), p.getZ() + (corner >> 2 & 1)));
                b[0] = Math.min(b[0], w.x); b[1] = Math.min(b[1], w.y); b[2] = Math.min(b[2], w.z);
                b[3] = Math.max(b[3], w.x); b[4] = Math.max(b[4], w.y); b[5] = Math.max(b[5], w.z);
            }
        if (b[0] > b[3]) { Vec3 at = new Vec3(pose.position().x(), pose.position().y(), pose.position().z()); return new BoundingBox3d(at, at); }
        return new BoundingBox3d(b[0], b[1], b[2], b[3], b[4], b[5]);
    }
}
