/*
 * Extends TACZ's block ray trace so that bullets also hit blocks on Sable sub-levels. It runs the
 * original trace, then retraces in the local frame of each sub-level whose bounds meet the ray. It
 * keeps whichever hit, world or ship, lies closest to the ray start.
 */
package dev.obrifen.hsgcompat.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.tacz.guns.util.block.BlockRayTrace;

import dev.obrifen.hsgcompat.CompatMod;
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
        if (!CompatMod.config.taczPhysicsHitsEnabled || ModList.get().isLoaded("tacztweaks")) return nearest;
        // Distances are compared squared. A world miss starts at infinity, so any valid ship hit
        // replaces it.
        double distance = nearest.getType() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY
                : context.getFrom().distanceToSqr(nearest.getLocation());
        for (SubLevel ship : Sable.HELPER.getAllIntersecting(level,
                new BoundingBox3d(context.getFrom(), context.getTo()))) {
            Pose3d pose = ship.logicalPose();
            // The ray ends are mapped into the ship's local coordinates. The trace then uses
            // collider shapes, no fluids and an empty collision context, not the caller's own clip
            // settings.
            Vec3 from = JOMLConversion.toMojang(pose.transformPositionInverse(JOMLConversion.toJOML(context.getFrom())));
            Vec3 to = JOMLConversion.toMojang(pose.transformPositionInverse(JOMLConversion.toJOML(context.getTo())));
            ClipContext local = new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
            BlockHitResult hit = original.call(level, local);
            // A local hit is dropped if its block position is not placed in this same ship by
            // Sable.
            if (hit.getType() == HitResult.Type.MISS
                    || Sable.HELPER.getContaining(level, hit.getBlockPos()) != ship) continue;
            // Only the hit point is converted back to world space. The block position and face
            // stay in the ship's local coordinates.
            Vec3 world = JOMLConversion.toMojang(pose.transformPosition(JOMLConversion.toJOML(hit.getLocation())));
            double candidate = context.getFrom().distanceToSqr(world);
            // Example: a world hit at squared distance 25 loses to a ship hit at 16, and 16 then
            // becomes the value later ships must beat.
            if (candidate < distance) {
                distance = candidate;
                nearest = new BlockHitResult(world, hit.getDirection(), hit.getBlockPos(), hit.isInside());
            }
        }
        return nearest;
    }
}
