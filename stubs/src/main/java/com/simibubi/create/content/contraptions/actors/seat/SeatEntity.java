// Stand-in for Create's SeatEntity: an invisible entity holding its rider on a seat block; it neither moves nor falls.
package com.simibubi.create.content.contraptions.actors.seat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SeatEntity extends Entity {
    public SeatEntity(EntityType<?> type, Level level) { super(type, level); }

    /** Stays where it was placed (no gravity, no movement); goes away once nobody sits on it. */
    @Override public void tick() {
        tickCount++;
        // Create also discards it without its seat block.
        if (getPassengers().stream().allMatch(Entity::isRemoved)) discard();
    }

    /** A seat keeps no data of its own. */
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
}
