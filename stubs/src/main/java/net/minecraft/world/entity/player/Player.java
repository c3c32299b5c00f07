// Stand-in for Minecraft's Player: a named living entity with an inventory and a game mode.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    protected final String name;
    private final Inventory inventory = new Inventory(this);
    protected GameType gameMode = GameType.SURVIVAL;

    protected Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
    }

    public Inventory getInventory() { return inventory; }
    @Override public Component getName() { return Component.literal(name); }
    @Override public String getScoreboardName() { return name; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public float getEyeHeight() { return 1.62F; }
    @Override public float maxUpStep() { return 0.6F; }

    /** Prints the message for this player on the console. */
    public void sendSystemMessage(Component message) { System.out.println("[to " + name + "] " + message.getString()); }

    /** Adds what fits to the inventory; the stack keeps what did not fit. */
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    /** Throws the stack in front of the player as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = throwRandomly ? new Vec3(random.nextDouble() - 0.5, 0.2, random.nextDouble() - 0.5) : getLookAngle();
        item.setDeltaMovement(look.scale(0.3).add(0, 0.1, 0));
        return level().addFreshEntity(item) ? item : null;
    }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.EMPTY : stack;
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, value);
            case OFFHAND -> inventory.offhand.set(0, value);
            default -> inventory.armor.set(slot.getIndex(), value);
        }
    }

    /** Creative and spectator players only take damage that bypasses invulnerability. */
    @Override public boolean isInvulnerableTo(DamageSource source) {
        return (isCreative() || isSpectator()) && !source.bypassesInvulnerability();
    }

    @Override public boolean canBeSeenAsEnemy() { return super.canBeSeenAsEnemy() && !isCreative(); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < inventory.getContainerSize(); i++) if (!inventory.getItem(i).isEmpty()) {
            CompoundTag slot = (CompoundTag) inventory.getItem(i).save(registryAccess());
            slot.putInt("Slot", i);
            list.add(slot);
        }
        tag.put("Inventory", list);
    }

    /** Dead players stay in the level until they respawn. */
    @Override protected void tickDeath() { deathTime++; }
}
