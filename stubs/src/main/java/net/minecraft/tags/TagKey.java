// Stand-in for Minecraft's TagKey: a named tag of one registry; members are declared by the stand-ins that own them.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Declares the registry ids that belong to this tag (any stand-in may add its own). */
    public TagKey<T> add(ResourceLocation... ids) {
        MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).addAll(Set.of(ids));
        return this;
    }

    /**
     * The game's TagKey holds no members; registries resolve tags there.
     */
    public boolean contains(ResourceLocation id) { return MEMBERS.getOrDefault(this, Set.of()).contains(id); }
    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
