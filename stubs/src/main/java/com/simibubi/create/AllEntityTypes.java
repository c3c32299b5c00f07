// Stand-in for Create's entity type registry: the seat entity a sitting mob rides.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class AllEntityTypes {
    public static final EntityType<SeatEntity> SEAT = BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("create", "seat"), new EntityType<>(SeatEntity::new, 0.25F, 0.35F));

    private AllEntityTypes() { }
}
