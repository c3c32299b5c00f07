// Stand-in for TaCZ NPCs' TemplateDataManager: NPC templates loaded from config/tacznpc_loadouts.json at server start.
package mod.cdv.tnpc.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File format: a JSON object, template name -> {"gun": "tacz:ak47" (optional), "magazines": 3 (reserve magazines),
 * "armor": [head, chest, legs, feet item ids, "" for none], "checkAmmo": false, "aligned": [faction...],
 * "skin": {"id": texture}}. Every key is optional; unknown keys are ignored.
 */
public final class TemplateDataManager {
    public record Template(String name, String gun, int magazines, List<String> armor, boolean checkAmmo, List<String> aligned, String skin) {}

    private static final Logger LOG = LoggerFactory.getLogger("tacznpcs");
    public static final Map<String, Template> TEMPLATES = new LinkedHashMap<>();

    public static void init(MinecraftServer server) {
        TEMPLATES.clear();
        Path path = server.getServerDirectory().resolve("config").resolve("tacznpc_loadouts.json");
        try {
            if (!Files.exists(path)) {
                JsonObject defaults = new JsonObject(), entry = new JsonObject(), skin = new JsonObject();
                entry.addProperty("gun", "tacz:m4a1");
                skin.addProperty("id", "tacznpcs:entity/default.png");
                entry.add("skin", skin);
                defaults.add("default", entry);
                Files.createDirectories(path.getParent());
                Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(defaults) + "\n");
            }
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(path)).getAsJsonObject().entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                String skin = o.has("skin") && o.get("skin").isJsonObject() && o.getAsJsonObject("skin").has("id") ? o.getAsJsonObject("skin").get("id").getAsString() : null;
                TEMPLATES.put(e.getKey(), new Template(e.getKey(), o.has("gun") ? o.get("gun").getAsString() : null,
                        o.has("magazines") ? o.get("magazines").getAsInt() : 3, strings(o, "armor"),
                        o.has("checkAmmo") && o.get("checkAmmo").getAsBoolean(), strings(o, "aligned"), skin));
            }
            LOG.info("Loaded {} NPC templates from {}", TEMPLATES.size(), path);
        } catch (Exception exception) {
            TEMPLATES.clear();
            LOG.error("Cannot load NPC templates from {}", path, exception);
        }
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : (JsonArray) o.get(key)) out.add(e.getAsString());
        return out;
    }

    private TemplateDataManager() {}
}
