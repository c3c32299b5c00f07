/*
 * Lets TaCZ block ray traces hit blocks on physics sub-levels. The world trace runs first. Then,
 * for each sub-level whose bounds intersect the segment's box, the segment is moved into the
 * sub-level's local frame and traced again. Whichever hit lies nearest the start, by squared
 * distance, is returned with its location in world space. With the setting off, or when tacztweaks
 * is loaded, only the world result is returned.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.tacz.guns.util.block.BlockRayTrace;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(value = BlockRayTrace.class, remap = false)
public abstract class TaczPhysicsRayMixin {
    @WrapMethod(method = "rayTraceBlocks")
    private static BlockHitResult hsg$ships(Level level, ClipContext context,
            Operation<BlockHitResult> original) {
        BlockHitResult nearest = original.call(level, context);
        if (!GunsNBandits.config.taczPhysicsHitsEnabled || ModList.get().isLoaded("tacztweaks")) return nearest;
        // A world miss starts at infinity, so any sub-level hit beats it. Squared distances keep
        // the same order as real ones.
        double nearestDistance = nearest.getType() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY
                : context.getFrom().distanceToSqr(nearest.getLocation());
        for (SubLevel sub : Sable.HELPER.getAllIntersecting(level, new BoundingBox3d(context.getFrom(), context.getTo()))) {
            Pose3d pose = sub.logicalPose();
            var localFrom = JOMLConversion.toMojang(pose.transformPositionInverse(JOMLConversion.toJOML(context.getFrom())));
            var localTo = JOMLConversion.toMojang(pose.transformPositionInverse(JOMLConversion.toJOML(context.getTo())));
            // The local trace always uses collider shapes, ignores fluids and has an empty
            // collision context, whatever the original context asked for.
            var local = new ClipContext(localFrom, localTo, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, CollisionContext.empty());
            BlockHitResult hit = original.call(level, local);
            // Hits landing on blocks that this sub-level does not contain, such as terrain or
            // another sub-level reached by the local ray, are discarded.
            if (hit.getType() == HitResult.Type.MISS || Sable.HELPER.getContaining(level, hit.getBlockPos()) != sub) continue;
            Vec3 world = JOMLConversion.toMojang(pose.transformPosition(JOMLConversion.toJOML(hit.getLocation())));
            double distance = context.getFrom().distanceToSqr(world);
            // A strict comparison keeps the earlier result on equal distance, so the world hit
            // wins ties.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                // Only the location is moved to world space; the block position stays in the
                // coordinates used by the local trace.
                nearest = new BlockHitResult(world, hit.getDirection(), hit.getBlockPos(), hit.isInside());
            }
        }
        return nearest;
    }
}
