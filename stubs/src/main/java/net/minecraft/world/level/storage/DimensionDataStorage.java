// Stand-in for Minecraft's DimensionDataStorage: named saved data, read from and written to <dir>/<name>.dat as NBT text.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOG = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) { this.dataFolder = dataFolder; this.registries = registries; }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) { data = factory.constructor().get(); set(name, data); }
        return data;
    }

    /** Cached data, else the file's data (null when there is no file or it cannot be read). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        Path file = dataFolder.resolve(name + ".dat");
        if (!Files.exists(file)) return null;
        try {
            // factory.type() and the stored DataVersion are ignored, so no data fixing runs,
            // unlike Minecraft, which upgrades old data first.
            T data = factory.deserializer().apply(TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8)).getCompound("data"), registries);
            cache.put(name, data);
            return data;
        } catch (Exception e) {
            LOG.error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty data as {DataVersion:…,data:{…}} and clears its dirty flag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            // A fixed DataVersion is written here, where Minecraft writes the running game's data
            // version.
            root.putInt("DataVersion", 3955);
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(dataFolder.resolve(name + ".dat"), root.toString(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A failed write is thrown here as UncheckedIOException, where Minecraft logs the
                // error and carries on.
                throw new UncheckedIOException("Could not save data " + name, e);
            }
            data.setDirty(false);
        });
    }
}
