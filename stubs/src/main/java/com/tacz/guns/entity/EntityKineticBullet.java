// Stand-in for TaCZ's EntityKineticBullet: a bullet flying straight, hitting the nearest block or entity on its path.
package com.tacz.guns.entity;

import com.tacz.guns.init.ModEntities;
import com.tacz.guns.util.EntityUtil;
import com.tacz.guns.util.TacHitResult;
import com.tacz.guns.util.block.BlockRayTrace;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import me.muksc.tacztweaks.feature.raytracer.BulletRayTracer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public class EntityKineticBullet extends Projectile {
    /**
     * Every bullet lives the same fixed number of ticks here; TaCZ takes each bullet's lifetime
     * from its gun's bullet data.
     */
    public static final int MAX_LIFE_TICKS = 60;
    /**
     * One fixed head-shot factor applies to all guns here; TaCZ reads the head-shot multiplier
     * from each gun's damage data.
     */
    public static final float HEADSHOT_MULTIPLIER = 2.0F;
    private ResourceLocation gunId;
    private float damage;

    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) { super(type, level); }

    public EntityKineticBullet(Level level, LivingEntity shooter, ResourceLocation gunId, float damage) {
        this(ModEntities.BULLET, level);
        this.gunId = gunId;
        this.damage = damage;
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
    }

    public ResourceLocation getGunId() { return gunId; }
    public float getDamage() { return damage; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isRemoved()) return;
        // Each tick the bullet flies a straight segment of its unchanged motion. TaCZ's bullets
        // lose speed and drop under gravity according to their bullet data.
        Vec3 from = position(), to = from.add(getDeltaMovement());
        ClipContext clip = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
        BlockHitResult block = ModList.get().isLoaded("tacztweaks") ? BulletRayTracer.performRayTrace(level(), clip) : BlockRayTrace.rayTraceBlocks(level(), clip);
        double nearest = block.getType() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY : from.distanceToSqr(block.getLocation());
        EntityResult hit = null;
        for (Entity entity : candidates(from, to)) {
            EntityResult result = EntityUtil.getHitResult(this, entity, from, to);
            if (result != null && from.distanceToSqr(result.getHitPos()) < nearest) {
                nearest = from.distanceToSqr(result.getHitPos());
                hit = result;
            }
        }
        if (hit != null) onHitEntity(new TacHitResult(hit), from, to);
        else if (block.getType() != HitResult.Type.MISS) onHitBlock(block, from, to);
        if (isRemoved()) return;
        setPos(to.x, to.y, to.z);
        if (tickCount >= MAX_LIFE_TICKS) discard();
    }

    /** Living entities near the segment, in the world and (as Sable's entity lookups do) on ships the segment passes within 2 blocks of. */
    private List<Entity> candidates(Vec3 from, Vec3 to) {
        List<Entity> found = new ArrayList<>(level().getEntities(this, new AABB(from, to).inflate(1.0), this::canHit));
        AABB near = new AABB(from, to).inflate(2.0);
        for (SubLevel ship : Sable.HELPER.getAllIntersecting(level(), new BoundingBox3d(near.minX, near.minY, near.minZ, near.maxX, near.maxY, near.maxZ))) {
            Vec3 localFrom = ship.logicalPose().transformPositionInverse(from), localTo = ship.logicalPose().transformPositionInverse(to);
            for (Entity entity : level().getEntities(this, new AABB(localFrom, localTo).inflate(1.0), this::canHit))
                if (!found.contains(entity)) found.add(entity);
        }
        return found;
    }

    private boolean canHit(Entity entity) { return entity instanceof LivingEntity && entity.isAlive() && entity != getOwner(); }

    /** The bullet stops in the block. */
    protected void onHitBlock(BlockHitResult result, Vec3 start, Vec3 end) { discard(); }

    /** Damages the entity, doubled for a head shot, and stops. */
    protected void onHitEntity(TacHitResult result, Vec3 start, Vec3 end) {
        Entity owner = getOwner();
        float amount = result.isHeadshot() ? damage * HEADSHOT_MULTIPLIER : damage;
        result.getEntity().hurt(damageSources().mobProjectile(this, owner instanceof LivingEntity living ? living : null), amount);
        discard();
    }

    public static class EntityResult {
        private final Entity entity;
        private final Vec3 hitPos;
        private final boolean headshot;

        public EntityResult(Entity entity, Vec3 hitPos, boolean headshot) {
            this.entity = entity;
            this.hitPos = hitPos;
            this.headshot = headshot;
        }

        public Entity getEntity() { return entity; }
        public Vec3 getHitPos() { return hitPos; }
        public boolean isHeadshot() { return headshot; }
    }
}
