// Stand-in for Minecraft's BuiltInRegistries: the item, block and entity type registries, filled by holder classes.
package net.minecraft.core.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    /**
     * Unknown entity type ids give null here; in the game this registry has a default, the pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null);

    /** Classes whose static initialisers register content; loaded once the registries above exist. */
    private static final List<String> HOLDERS = List.of(
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "com.tacz.guns.init.ModItems",
            "com.tacz.guns.init.ModEntities",
            "mod.cdv.tnpc.init.ModEntities",
            "com.simibubi.create.AllBlocks",
            "com.simibubi.create.AllEntityTypes",
            "dev.eriksonn.aeronautics.AeronauticsBlocks",
            "dev.leo.sableplayerragdoll.SablePlayerRagdoll",
            "net.dries007.tfc.common.blocks.TFCBlocks",
            "net.dries007.tfc.common.items.TFCItems",
            "com.gregtechceu.gtceu.common.data.GTBlocks",
            "com.gregtechceu.gtceu.common.data.GTItems",
            "appeng.core.definitions.AEBlocks");

    static {
        for (String holder : HOLDERS) {
            try {
                // Content registers as these classes load, and the registries are never frozen,
                // unlike the game's.
                Class.forName(holder, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing registry holder " + holder, e);
            }
        }
    }

    private BuiltInRegistries() {}
}
