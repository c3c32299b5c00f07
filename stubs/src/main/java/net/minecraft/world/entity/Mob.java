// Stand-in for Minecraft's Mob: goal selectors, navigation, look/move control, target, equipment drop chances.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

public abstract class Mob extends LivingEntity {
    private static final EquipmentSlot[] HANDS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected final float[] handDropChances = new float[2];
    protected final float[] armorDropChances = new float[4];
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private LivingEntity target;
    private boolean persistenceRequired, canPickUpLoot, noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        Arrays.fill(handDropChances, 0.085F);
        Arrays.fill(armorDropChances, 0.085F);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        navigation = createNavigation(level);
        sensing = new Sensing(this);
        registerGoals();
    }

    /** Subclasses add their goals here (called from the constructor). */
    protected void registerGoals() { }
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public Sensing getSensing() { return sensing; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean canPickUpLoot() { return canPickUpLoot; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    public float getPathfindingMalus(PathType type) { return pathfindingMalus.getOrDefault(type, type.getMalus()); }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    // ---- AI ----
    @Override
    protected void aiStep() {
        if (isNoAi()) return;
        super.aiStep();
    }

    /** Senses, picks targets and goals, follows the path, turns the head. */
    @Override
    protected void serverAiStep() {
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
    }

    /** Upward push while floating in a liquid. */
    public void jumpInLiquid() { setDeltaMovement(getDeltaMovement().add(0, 0.04, 0)); }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        return getBoundingBox().inflate(0.83, 0.0, 0.83).intersects(entity.getBoundingBox());
    }

    /** Strikes with the attack damage attribute. */
    public boolean doHurtTarget(Entity target) {
        // Deals only the attack damage attribute, without vanilla's enchantment bonus, knockback
        // or fire aspect.
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    // ---- equipment drops ----
    public void setDropChance(EquipmentSlot slot, float chance) {
        if (slot.getType() == EquipmentSlot.Type.HAND) handDropChances[slot.getIndex()] = chance;
        else armorDropChances[slot.getIndex()] = chance;
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return slot.getType() == EquipmentSlot.Type.HAND ? handDropChances[slot.getIndex()] : armorDropChances[slot.getIndex()];
    }

    /**
     * Each equipped item drops with its slot's chance on a player kill (chances above 1 always drop, undamaged);
     * dropped items leave the slot.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean playerKill) {
        super.dropCustomDeathLoot(level, source, playerKill);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = this.getEquipmentDropChance(slot);
            boolean guaranteed = chance > 1.0F;
            if (!stack.isEmpty() && !EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)
                    && (playerKill || guaranteed) && random.nextFloat() < chance) {
                if (!guaranteed && stack.isDamageableItem())
                    stack.setDamageValue(stack.getMaxDamage() - random.nextInt(1 + random.nextInt(Math.max(stack.getMaxDamage() - 3, 1))));
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        // Vanilla also saves handedness, leash and death loot table data, which this stub neither
        // writes nor reads.
        tag.put("HandItems", items(HANDS));
        tag.put("ArmorItems", items(ARMOR));
        tag.put("HandDropChances", floats(handDropChances));
        tag.put("ArmorDropChances", floats(armorDropChances));
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("CanPickUpLoot")) canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        readItems(tag.getList("HandItems", Tag.TAG_COMPOUND), HANDS);
        readItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND), ARMOR);
        readFloats(tag.getList("HandDropChances", Tag.TAG_FLOAT), handDropChances);
        readFloats(tag.getList("ArmorDropChances", Tag.TAG_FLOAT), armorDropChances);
        noAi = tag.getBoolean("NoAI");
    }

    private ListTag items(EquipmentSlot[] slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) list.add(getItemBySlot(slot).saveOptional(registryAccess()));
        return list;
    }

    private void readItems(ListTag list, EquipmentSlot[] slots) {
        if (list.size() != slots.length) return;
        for (int i = 0; i < slots.length; i++) setItemSlot(slots[i], ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
    }

    private static ListTag floats(float[] values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.valueOf(v));
        return list;
    }

    private static void readFloats(ListTag list, float[] into) {
        if (list.size() == into.length) for (int i = 0; i < into.length; i++) into[i] = list.getFloat(i);
    }
}
