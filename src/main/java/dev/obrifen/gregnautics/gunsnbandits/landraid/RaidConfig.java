/*
 * Loads, checks and supplies the land raid settings. load reads gregnautics_land_raids.json from
 * the config directory with Gson, runs validate, and writes pretty-printed defaults when the file
 * is absent. rule maps an item stack to the first valuable entry it matches by tag or item id.
 * Public fields are the JSON keys, so their names and initial values define the file format.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

public final class RaidConfig {
    /**
     * A valuable entry. match is an item id, or a tag id when it starts with '#'. space must lie
     * between zero and capacity, and value must not be negative.
     */
    public static final class Rule { public String match; public int space; public long value; Rule(String match, int space, long value) { this.match = match; this.space = space; this.value = value; } }

    /**
     * These initializers are the values Gson keeps for keys missing from the file, because
     * RaidConfig has a no-argument constructor.
     */
    public boolean enabled = true, automaticRaids = true, avoidWater = true; public int capacity = 3, bandits = 5; public int baseRadius = 40, targetSearchRadius = 128; public List<RaidProgression.Tier> tiers = RaidProgression.defaults();
    public int spawnDistance = 64, campMinDistance = 160, campMaxDistance = 260, campFallbackDistance = 96;
    public int stealTicks = 80, approachTimeoutTicks = 3600, retreatTimeoutTicks = 6000, detectionDistance = 18, checkIntervalTicks = 24000;
    public double chancePerCheck = 0.15; public long minimumWealth = 2000; public int cooldownDays = 14, campDays = 7; public boolean pauseExpiryWhileOwnerOffline = true; public int maxActiveRaids = 3, maxScannedContainers = 1024;
    public String[] guns = {"tacz:springfield1873", "tacz:m1911"}; public String bossGun = "tacz:thompson"; public int reserveMagazines = 6;
    public List<Rule> valuables = defaults(); public List<String> excludedBlocks = new ArrayList<>();

    /**
     * Each metal adds eight entries and each gem adds two. Tag entries come before item entries,
     * and rule returns the first match, so list order decides which value applies when an item
     * matches several entries.
     */
    private static List<Rule> defaults() { var r = new ArrayList<Rule>();
        for (String m : new String[]{"gold", "silver", "sterling_silver", "rose_gold"}) {
            r.add(new Rule("#c:storage_blocks/" + m, 3, 900)); r.add(new Rule("#c:double_ingots/" + m, 2, 200)); r.add(new Rule("#c:ingots/" + m, 1, 100));
            r.add(new Rule("#c:nuggets/" + m, 1, 12)); r.add(new Rule("#c:rings/" + m, 1, 100)); r.add(new Rule("tfc:metal/double_ingot/" + m, 2, 200));
            r.add(new Rule("tfc:metal/ingot/" + m, 1, 100)); r.add(new Rule("gtceu:" + m + "_ring", 1, 100));
        }
        for (String g : new String[]{"diamond", "emerald", "ruby", "sapphire", "amethyst", "opal", "topaz"}) {
            r.add(new Rule("#c:gems/" + g, 1, 100)); r.add(new Rule("tfc:gem/" + g, 1, 100));
        }
        r.add(new Rule("tfc_items:sterling_silver_ring", 1, 100));
        r.add(new Rule("createaddition:electrum_amulet", 1, 150)); r.add(new Rule("tobacconistmod:gold_smoking_pipe", 1, 150));
        // GregTech gems - exact matches
        for (String m : new String[]{"red_garnet", "yellow_garnet", "blue_topaz", "green_sapphire", "almandine", "pyrope", "spessartine", "olivine", "malachite"}) r.add(new Rule("gtceu:" + m + "_gem", 1, 80));
        r.add(new Rule("numismatics:spur", 1, 10));
        return r; }

    /**
     * Walks valuables in order and re-parses each match string on every call. A matching entry
     * with space 0 returns null at once, so it excludes the item even if a later entry would also
     * match.
     */
    public Rule rule(ItemStack s) { if (s.isEmpty()) return null;
        for (Rule r : valuables) { boolean tag = r.match.startsWith("#"); ResourceLocation id = ResourceLocation.parse(tag ? r.match.substring(1) : r.match); if (tag ? tagged(s, id) : BuiltInRegistries.ITEM.getKey(s.getItem()).equals(id)) return r.space > 0 ? r : null; }
        return null; }
    private static boolean tagged(ItemStack s, ResourceLocation id) { return s.is(TagKey.create(Registries.ITEM, id)); }

    /**
     * Throws IllegalArgumentException on the first failed bound, and ResourceLocation.parse throws
     * on a malformed id, so load handles both the same way.
     */
    public void validate() {
        if (approachTimeoutTicks < 200 || approachTimeoutTicks > 72000) throw new IllegalArgumentException("Invalid approach timeout");
        if (retreatTimeoutTicks < 200 || retreatTimeoutTicks > 72000) throw new IllegalArgumentException("Invalid retreat timeout");
        // Distances must nest. With the defaults, 40 ≤ 128 ≤ 256 for the search radius, and 64 <
        // 96 ≤ 260 for the camp fallback. There must be 1 to 16 tiers.
        if (targetSearchRadius < baseRadius || targetSearchRadius > 256 || campFallbackDistance <= spawnDistance || campFallbackDistance > campMaxDistance || tiers == null || tiers.isEmpty() || tiers.size() > 16) throw new IllegalArgumentException("Invalid target search / progression tiers");
        for (var t : tiers) { if (t.id == null || t.count < 2 || t.count > 16 || !Double.isFinite(t.health) || t.health < 1 || t.health > 100 || t.weapons == null || t.weapons.length == 0 || t.unlockItems == null || t.advancements == null) throw new IllegalArgumentException("Invalid raid tier");
            // Weapon ids may carry a 'gun:' prefix, which is stripped before parsing. A tier's
            // chest id is parsed only when it is non-empty.
            for (String g : t.weapons) ResourceLocation.parse(g.startsWith("gun:") ? g.substring(4) : g); ResourceLocation.parse(t.bossWeapon.startsWith("gun:") ? t.bossWeapon.substring(4) : t.bossWeapon); if (!t.chest.isEmpty()) ResourceLocation.parse(t.chest); }
        if (capacity < 1 || capacity > 9 || bandits < 2 || bandits > 16 || baseRadius < 8 || baseRadius > 96 || spawnDistance <= baseRadius || campMinDistance <= spawnDistance || campMaxDistance < campMinDistance || campMaxDistance > 1024 || stealTicks < 20 || detectionDistance < 1 || detectionDistance > 64 || checkIntervalTicks < 200 || !Double.isFinite(chancePerCheck) || chancePerCheck < 0 || chancePerCheck > 1 || minimumWealth < 1 || cooldownDays < 0 || campDays < 1 || maxActiveRaids < 1 || maxActiveRaids > 10 || maxScannedContainers < 1 || maxScannedContainers > 10000 || guns == null || guns.length == 0 || reserveMagazines < 0 || reserveMagazines > 100 || valuables == null || excludedBlocks == null) throw new IllegalArgumentException("Invalid land raid settings");
        ResourceLocation.parse(bossGun); for (String g : guns) ResourceLocation.parse(g);
        // Each valuable must fit the raid capacity. With capacity 3, a space of 3 passes and 4
        // fails.
        for (var r : valuables) { ResourceLocation.parse(r.match.startsWith("#") ? r.match.substring(1) : r.match); if (r.space < 0 || r.space > capacity || r.value < 0) throw new IllegalArgumentException("Invalid valuable: " + r.match); }
    }

    /**
     * Any exception from reading, parsing, validating or writing is logged and replaced by a
     * default instance with enabled set to false. An invalid existing file stays untouched.
     */
    public static RaidConfig load() {
        Path p = FMLPaths.CONFIGDIR.get().resolve("gregnautics_land_raids.json"); Gson g = new GsonBuilder().setPrettyPrinting().create();
        try {
            RaidConfig c = Files.exists(p) ? g.fromJson(Files.readString(p), RaidConfig.class) : new RaidConfig(); c.validate();
            // Defaults are written only when no file existed, and only after they passed validate.
            if (!Files.exists(p)) Files.writeString(p, g.toJson(c) + "\n"); return c;
        } catch (Exception e) { GunsNBandits.LOG.error("Invalid land raid config; raids disabled until reload", e); RaidConfig safe = new RaidConfig(); safe.enabled = false; return safe; }
    }
}
