// Stand-in for Minecraft's ServerAdvancementManager: advancements read from the world's datapacks.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads advancements only from loose JSON under world/datapacks; Minecraft loads them from every
 * enabled pack, built-in and zipped ones included, on resource reload.
 */
public class ServerAdvancementManager {
    private static final Logger LOG = LoggerFactory.getLogger("Advancements");
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }

    /** Reads <gameDir>/world/datapacks/<pack>/data/<ns>/advancement/<path>.json as <ns>:<path>; broken files are logged and skipped. */
    public void load(Path gameDir) {
        advancements.clear();
        Path packs = gameDir.resolve("world").resolve("datapacks");
        if (!Files.isDirectory(packs)) return;
        try (Stream<Path> files = Files.walk(packs)) {
            // Files go in path order, so a later-sorted pack wins a shared id; Minecraft ranks
            // packs by their enabled order.
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                Path relative = packs.relativize(file);
                if (relative.getNameCount() < 5 || !relative.getName(1).toString().equals("data") || !relative.getName(3).toString().equals("advancement")) continue;
                String path = relative.subpath(4, relative.getNameCount()).toString().replace('\\', '/');
                ResourceLocation id = ResourceLocation.tryParse(relative.getName(2) + ":" + path.substring(0, path.length() - 5));
                try {
                    if (id == null) throw new IllegalArgumentException("bad id");
                    advancements.put(id, new AdvancementHolder(id, parse(JsonParser.parseString(Files.readString(file)).getAsJsonObject())));
                } catch (Exception e) {
                    LOG.error("Skipping advancement {}: {}", file, e.toString());
                }
            }
        } catch (IOException e) {
            LOG.error("Cannot read datapacks in {}", packs, e);
        }
        LOG.info("Loaded {} advancements", advancements.size());
    }

    /**
     * Keeps just each criterion's trigger and item ids; parent, display, rewards and requirements
     * are dropped.
     */
    private static Advancement parse(JsonObject json) {
        Map<String, Criterion> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) {
            JsonObject criterion = entry.getValue().getAsJsonObject();
            List<List<String>> items = new ArrayList<>();
            JsonObject conditions = criterion.getAsJsonObject("conditions");
            if (conditions != null && conditions.has("items"))
                for (JsonElement predicate : conditions.getAsJsonArray("items")) {
                    List<String> ids = new ArrayList<>();
                    JsonElement value = predicate.getAsJsonObject().get("items");
                    if (value == null) continue;
                    if (value.isJsonArray()) value.getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
                    else ids.add(value.getAsString());
                    items.add(ids);
                }
            criteria.put(entry.getKey(), new Criterion(criterion.get("trigger").getAsString(), items));
        }
        return new Advancement(criteria);
    }
}
