// Stand-in for FML's ModList: which mod ids are installed (stand-in mods plus every mods.toml id).
package net.neoforged.fml;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.neoforged.fml.loading.StandInAgent;

public final class ModList {
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final ModList INSTANCE = new ModList();

    static {
        // Mods whose stand-ins are in stubs/; tacztweaks is not installed by default.
        LOADED.addAll(List.of("minecraft", "neoforge", "tacz", "tacznpcs", "hostile_skies", "sable", "sable_player_ragdoll",
                "create", "aeronautics", "aeroburnerfuel", "tfc", "gtceu", "ae2", "comforts"));
        StandInAgent.modFiles().forEach(f -> LOADED.addAll(f.modIds()));
    }

    private ModList() { }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return LOADED.contains(modId); }

    /** Installs or removes a mod id, as a player adds or removes a mod (tests). */
    public static void setLoaded(String modId, boolean loaded) {
        // The real ModList has no setter; its mods are fixed.
        if (loaded) LOADED.add(modId); else LOADED.remove(modId);
    }
}
