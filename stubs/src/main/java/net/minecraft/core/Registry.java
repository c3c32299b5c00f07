// Stand-in for Minecraft's Registry: id <-> value map with a default value for unknown ids.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceLocation defaultId) { this.defaultId = defaultId; }

    public <V extends T> V register(ResourceLocation id, V value) {
        // Re-registering an id overwrites it here; Minecraft throws on a duplicate key.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** Unknown ids give the default value (air for items and blocks), or null without one. */
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public ResourceLocation getKey(T value) { ResourceLocation id = byValue.get(value); return id != null ? id : defaultId; }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
}
