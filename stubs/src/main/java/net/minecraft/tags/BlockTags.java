// Stand-in for Minecraft's BlockTags: the block tags the mod reads, with their vanilla members.
package net.minecraft.tags;

import java.util.Arrays;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> FIRE = create("fire", "fire", "soul_fire");
    public static final TagKey<Block> CAMPFIRES = create("campfires", "campfire", "soul_campfire");

    /**
     * Members are fixed here; Minecraft fills tags from data packs when they load.
     */
    private static TagKey<Block> create(String name, String... members) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name))
                .add(Arrays.stream(members).map(ResourceLocation::withDefaultNamespace).toArray(ResourceLocation[]::new));
    }

    private BlockTags() {}
}
