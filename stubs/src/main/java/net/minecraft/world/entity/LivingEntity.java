// Stand-in for Minecraft's LivingEntity: health, attributes, equipment, effects, physics, damage and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    public int deathTime, hurtTime;
    protected boolean dead;
    private float yHeadRot;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    private ItemStack useItem = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // ---- attributes and health ----
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.computeIfAbsent(attribute, AttributeInstance::new); }
    public double getAttributeValue(Attribute attribute) { return getAttribute(attribute).getValue(); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public boolean isDeadOrDying() { return health <= 0; }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    /** Drawing a bow or charging a crossbow: the item in use and for how long. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        // Only the stack is recorded; unlike vanilla there is no use duration counting down, so a
        // use lasts until stopUsingItem or until the stack leaves both hands.
        useItem = stack;
    }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        // An equal or higher amplifier replaces the old instance outright, while vanilla merges
        // the two and, at an equal amplifier, keeps the longer duration.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }
    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }

    // ---- rotation and sight ----
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    /** Clear straight line from eye to eye, through blocks without collision. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceToSqr(from) > 128.0 * 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean canBeSeenAsEnemy() { return isAlive() && !isSpectator(); }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }

    // ---- ticking and physics ----
    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        double oldX = getX(), oldZ = getZ();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        effects.values().removeIf(effect -> !effect.tick());
        if (isUsingItem() && getMainHandItem() != useItem && getOffhandItem() != useItem) stopUsingItem();
        aiStep();
        walkAnimation.update((float) Math.hypot(getX() - oldX, getZ() - oldZ) * 4.0F, 0.4F);
        if (isDeadOrDying()) tickDeath();
    }

    /** AI (for mobs) then movement, unless riding. */
    protected void aiStep() {
        if (!isDeadOrDying()) serverAiStep();
        if (!isPassenger()) travel();
    }

    protected void serverAiStep() { }

    /** Gravity, drag and friction, then a collision-checked move. */
    protected void travel() {
        boolean liquid = isInWater();
        Vec3 motion = getDeltaMovement().add(0, liquid ? -0.02 : -0.08, 0);
        move(motion);
        Vec3 after = getDeltaMovement();
        double friction = liquid ? 0.8 : onGround() ? 0.546 : 0.91;
        setDeltaMovement(after.x * friction, after.y * (liquid ? 0.8 : 0.98), after.z * friction);
    }

    /**
     * A fixed step of 1.0 block, higher than the 0.6 that vanilla living entities step by default.
     */
    @Override public float maxUpStep() { return 1.0F; }

    /** Dead bodies disappear after 20 ticks. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // ---- damage and death ----
    public boolean isInvulnerableTo(DamageSource source) { return false; }

    /** Posts LivingIncomingDamageEvent (cancellable, amount adjustable), takes the health, dies at zero. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled() || event.getAmount() <= 0) return false;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && living != this) setLastHurtByMob(living);
        if (attacker instanceof Player player) { lastHurtByPlayer = player; lastHurtByPlayerTime = 100; }
        hurtTime = 10;
        // The event amount comes straight off health: unlike vanilla, no armour, protection,
        // absorption, knockback or post-hit invulnerability frames apply, so hits on consecutive
        // ticks all land in full.
        setHealth(health - event.getAmount());
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** Posts LivingDeathEvent; unless cancelled, drops the death loot. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
    }

    /** Collects the drops, posts LivingDropsEvent, and adds them to the level unless it is cancelled. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean playerKill = lastHurtByPlayerTime > 0;
        captureDrops(new ArrayList<>());
        // Only the subclass hook adds drops here, while vanilla also rolls the loot table and
        // drops experience.
        dropCustomDeathLoot(level, source, playerKill);
        Collection<ItemEntity> drops = captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, playerKill)).isCanceled())
            drops.forEach(level::addFreshEntity);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean playerKill) { }

    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health is saved, while vanilla also stores effects, attributes, hurt and death
        // timers and more.
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
