// Stand-in for TaCZ NPCs' registrations: entity type tacznpcs:npc, and template loading at server start.
package mod.cdv.tnpc.init;

import mod.cdv.tnpc.data.TemplateDataManager;
import mod.cdv.tnpc.entity.AutoGunOperator;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

public final class ModEntities {
    public static final EntityType<AutoGunOperator> NPC = BuiltInRegistries.ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("tacznpcs", "npc"), new EntityType<>(AutoGunOperator::new, 0.6F, 1.8F));

    static {
        NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent event) -> TemplateDataManager.init(event.getServer()));
    }

    private ModEntities() {}
}
