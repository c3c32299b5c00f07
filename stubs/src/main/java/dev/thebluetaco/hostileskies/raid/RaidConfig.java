// Stand-in for Hostile Skies' raid config: enabled tiers and tier weights from config/hostile_skies.json, and the automatic spawn interval (settable).
package dev.thebluetaco.hostileskies.raid;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.loading.FMLPaths;
import org.slf4j.LoggerFactory;

public final class RaidConfig {
    private static final int[] DEFAULT_WEIGHTS = {50, 30, 15, 5};
    private static boolean[] tierEnabled = {true, true, true, true};
    private static int[] tierWeights = DEFAULT_WEIGHTS.clone();
    /** Server ticks between automatic spawn attempts; 0 or less turns them off. */
    public static int spawnIntervalTicks = 12000;

    private RaidConfig() { }

    public static boolean isTierEnabled(int tier) { return tier >= 1 && tier <= 4 && tierEnabled[tier - 1]; }
    public static int tierWeight(int tier) { return tier >= 1 && tier <= 4 ? tierWeights[tier - 1] : 0; }

    /** At server start: {"tierEnabled": [4 booleans], "tierWeights": [4 ints]}, each optional; no file or a broken one gives the defaults. */
    public static void load() {
        boolean[] enabled = {true, true, true, true};
        int[] weights = DEFAULT_WEIGHTS.clone();
        Path file = FMLPaths.CONFIGDIR.get().resolve("hostile_skies.json");
        try {
            JsonObject json = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
            for (int i = 0; i < 4; i++) {
                if (json.has("tierEnabled")) enabled[i] = json.getAsJsonArray("tierEnabled").get(i).getAsBoolean();
                if (json.has("tierWeights")) weights[i] = json.getAsJsonArray("tierWeights").get(i).getAsInt();
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("hostile_skies").error("Invalid {}: {}; default tiers used", file, e.toString());
            enabled = new boolean[]{true, true, true, true};
            weights = DEFAULT_WEIGHTS.clone();
        }
        tierEnabled = enabled;
        tierWeights = weights;
    }
}
