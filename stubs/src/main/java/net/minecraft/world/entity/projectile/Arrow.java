// Stand-in for Minecraft's Arrow: the plain arrow shot by bows and crossbows.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItem, ItemStack weapon) { super(EntityType.ARROW, owner, level, pickupItem, weapon); }
}
