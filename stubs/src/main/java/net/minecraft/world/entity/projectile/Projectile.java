// Stand-in for Minecraft's Projectile: an entity with an owner, launched along a direction or a rotation.
package net.minecraft.world.entity.projectile;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner == null && ownerUUID != null && level() instanceof ServerLevel serverLevel) cachedOwner = serverLevel.getEntity(ownerUUID);
        return cachedOwner;
    }

    /** Launches along (x, y, z) at the velocity, with a random spread growing with the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // The spread here is Gaussian at 0.0075 per unit of inaccuracy, while current Minecraft
        // uses a triangular spread.
        Vec3 motion = new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy)
                .scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance())));
    }

    /**
     * Launches along pitch x and yaw y (degrees; roll z tilts the pitch). For a shooter riding a Sable sub-level
     * the angles are in that vehicle's frame, so the direction is turned by the vehicle's orientation, as Sable does.
     */
    public void shootFromRotation(Entity shooter, float x, float y, float z, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(x), yaw = Math.toRadians(y);
        Vector3d direction = new Vector3d(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(Math.toRadians(x + z)), Math.cos(yaw) * Math.cos(pitch));
        SubLevel vehicle = Sable.HELPER.getVehicleSubLevel(shooter);
        if (vehicle != null) vehicle.logicalPose().orientation().transform(direction);
        // The shooter's own motion is not added to the launch, unlike in Minecraft.
        shoot(direction.x, direction.y, direction.z, velocity, inaccuracy);
    }

    protected boolean canHitEntity(Entity target) { return target.isAlive() && target != getOwner() && !target.isSpectator(); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { if (ownerUUID != null) tag.putUUID("Owner", ownerUUID); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { if (tag.hasUUID("Owner")) { ownerUUID = tag.getUUID("Owner"); cachedOwner = null; } }
}
