// Stand-in for Minecraft's ItemEntity: an item stack lying in the world until a player picks it up or it despawns.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    /** Never despawns on its own. */
    public void setExtendedLifetime() { age = -32000; }

    /** Falls, ages, despawns after five minutes, and is picked up by a player within about a block. */
    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) { discard(); return; }
        Vec3 motion = getDeltaMovement().add(0, -0.04, 0);
        move(motion);
        double friction = onGround() ? 0.5 : 0.98;
        setDeltaMovement(getDeltaMovement().x * friction, getDeltaMovement().y * 0.98, getDeltaMovement().z * friction);
        // Minecraft never counts down a delay of 32767; here every delay runs out.
        if (pickupDelay > 0) pickupDelay--;
        // Minecraft's extended lifetime starts at -6000; -32000 here still counts up and reaches
        // LIFETIME after 38000 ticks.
        if (age != -32768) age++;
        if (age >= LIFETIME) { discard(); return; }
        if (level().isClientSide() || pickupDelay > 0) return;
        for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> e instanceof Player)) {
            playerTouch((Player) entity);
            if (isRemoved()) return;
        }
    }

    /** Moves what fits into the player's inventory and posts ItemEntityPickupEvent.Post with the stack as it was. */
    public void playerTouch(Player player) {
        if (pickupDelay > 0 || player.isSpectator() || !player.isAlive() || item.isEmpty()) return;
        ItemStack original = item.copy();
        // Minecraft also posts a Pre event that can cancel, awards the stat and plays the take
        // animation; this stub does none of these.
        if (player.getInventory().add(item)) NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, original));
        if (item.isEmpty()) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        pickupDelay = tag.getInt("PickupDelay");
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
    }
}
