// Stand-in for Minecraft's AbstractArrow: flies under gravity, damages the first entity on its path, sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    private int inGroundTime;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack = ItemStack.EMPTY;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    /** Starts at the shooter's eyes; arrows shot by players can be picked up again. */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, ItemStack weapon) {
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        pickupItemStack = pickupItem.copy();
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    public ItemStack getPickupItem() { return pickupItemStack.copy(); }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        // A stuck arrow stays put here; in Minecraft it falls again once its block is gone.
        if (inGround) {
            if (++inGroundTime >= 1200) discard();
            else tryPickup();
            return;
        }
        Vec3 from = position(), motion = getDeltaMovement(), to = from.add(motion);
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        Entity hit = null;
        double nearest = Double.MAX_VALUE;
        Vec3 end = to;
        for (Entity entity : level().getEntities(this, getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity)) {
            var point = entity.getBoundingBox().inflate(0.3).clip(from, end);
            if (point.isPresent() && from.distanceToSqr(point.get()) < nearest) { nearest = from.distanceToSqr(point.get()); hit = entity; }
        }
        if (hit != null) {
            onHitEntity(hit);
            if (isRemoved()) return;
        } else if (block.getType() != HitResult.Type.MISS) {
            setPos(to.x, to.y, to.z);
            setDeltaMovement(Vec3.ZERO);
            inGround = true;
            return;
        }
        setPos(to.x, to.y, to.z);
        // Drag 0.99 applies even in water, where Minecraft slows arrows by 0.6.
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -0.05, 0));
        if (tickCount > 1200) discard();
    }

    /** Damage grows with speed; a hit removes the arrow, a blocked hit bounces it back. */
    protected void onHitEntity(Entity target) {
        // No critical bonus, knockback or piercing here, unlike Minecraft.
        float damage = (float) Math.ceil(getDeltaMovement().length() * baseDamage);
        Entity owner = getOwner();
        if (target.hurt(damageSources().arrow(this, owner == null ? this : owner), damage)) discard();
        else setDeltaMovement(getDeltaMovement().scale(-0.1));
    }

    /** A stuck arrow that may be picked up goes into a nearby player's inventory. */
    private void tryPickup() {
        if (pickup == Pickup.DISALLOWED || level().isClientSide()) return;
        for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> e instanceof Player)) {
            Player player = (Player) entity;
            if (pickup == Pickup.ALLOWED ? player.getInventory().add(getPickupItem()) : player.isCreative()) { discard(); return; }
        }
    }
}
