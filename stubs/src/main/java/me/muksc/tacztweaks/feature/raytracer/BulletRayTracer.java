// Stand-in for TaCZ tweaks' BulletRayTracer: bullet block traces, optionally also through ships' plots.
package me.muksc.tacztweaks.feature.raytracer;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import me.muksc.tacztweaks.config.Config;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class BulletRayTracer {
    private final Level level;

    private BulletRayTracer(Level level) { this.level = level; }

    public static BlockHitResult performRayTrace(Level level, ClipContext context) {
        Config.General.Compatibility compatibility = Config.GENERAL.compatibility;
        if (compatibility.sableCompat()) return new BulletRayTracer(level).performCompatibilityRayTrace(context);
        return level.clip(context);
    }

    /** The world hit, or a nearer hit on a ship's blocks traced in that ship's plot frame. */
    private BlockHitResult performCompatibilityRayTrace(ClipContext context) {
        BlockHitResult nearest = level.clip(context);
        double best = nearest.getType() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY : context.getFrom().distanceToSqr(nearest.getLocation());
        for (SubLevel ship : Sable.HELPER.getAllIntersecting(level, new BoundingBox3d(context.getFrom(), context.getTo()))) {
            ClipContext local = new ClipContext(ship.logicalPose().transformPositionInverse(context.getFrom()),
                    ship.logicalPose().transformPositionInverse(context.getTo()), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
            BlockHitResult hit = level.clip(local);
            if (hit.getType() == HitResult.Type.MISS || Sable.HELPER.getContaining(level, hit.getBlockPos()) != ship) continue;
            double distance = context.getFrom().distanceToSqr(hit.getLocation());
            if (distance < best) {
                best = distance;
                nearest = hit;
            }
        }
        return nearest;
    }
}
