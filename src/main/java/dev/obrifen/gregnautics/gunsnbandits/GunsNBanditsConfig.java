package dev.obrifen.gregnautics.gunsnbandits;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.neoforged.fml.loading.FMLPaths;

/** Declarative weapon, range, magazine and capture-gate configuration. */
public final class GunsNBanditsConfig {
    /** Enables TaCZ integration; the file is re-read at server start. */
    public boolean taczEnabled = true;
    /** Enables managed TaCZ NPC crews. */
    public boolean npcCrewEnabled = true;
    /** Enables TaCZ projectile hits on physics blocks. */
    public boolean taczPhysicsHitsEnabled = true;
    /** Enables ragdoll reactions to TaCZ projectile hits. */
    public boolean taczRagdollHitsEnabled = true;
    /** Cooldown in months after a ship is captured (0..1200). */
    public double shipCaptureCooldownMonths = 3.0;
    /** Whether the capture cooldown is shared instead of tracked per crew member. */
    public boolean shipCaptureCooldownGlobal = false;
    /** Hostile Skies entity id to per-role gun and ammo policy. */
    public Map<String, Loadout> ships = new LinkedHashMap<>();

    /** One configured crew and optional close/far combat loadout. */
    public static class Loadout {
        /** Far-range captain gun id. */
        public String captain = "tacz:m1911";
        /** Far-range crew gun ids, picked by crew index. */
        public String[] crew = {"tacz:m1911"};
        /** Optional close-range captain gun id; empty means none. */
        public String captainClose = "";
        /** Optional close-range crew gun ids, picked by crew index; empty means none. */
        public String[] crewClose = new String[0];
        /** Distance (in blocks) at or below which a raider switches to its close weapon. */
        public double closeDistance = 12;
        /** Hysteresis distance (in blocks) beyond which a raider switches back. */
        public double farDistance = 16;
        /** Aimed ticks between close-range shots. */
        public int closeShotIntervalTicks = 4;
        /** Maximum close-range shot spread. */
        public double closeSpreadDegrees = 2;
        /** Maximum aimed firing range. */
        public double range = 24;
        /** Maximum far-range shot spread. */
        public double spreadDegrees = 4;
        /** Aimed ticks between far-range shots. */
        public int shotIntervalTicks = 20;
        /** Magazines granted to every raider. */
        public int reserveMagazines = 3;
        /** Chance that a crew wave includes one rocket launcher. */
        public double crewRpgChance = 0.05;
        /** Optional head-to-feet armour items for captains. */
        public String[] captainArmor = new String[0];
        /** Optional head-to-feet armour items for crew. */
        public String[] crewArmor = new String[0];
        /** Random armour combinations; one is chosen per raider. */
        public String[][] armorSets = new String[0][];
        /** Optional captain combinations; null shares [armorSets]. */
        public String[][] captainArmorSets = null;

        /** Returns a random set, or the role's fixed armour when no sets are configured. */
        public String[] selectArmor(boolean isCaptain, IntUnaryOperator randomIndex) {
            // A null captainArmorSets makes captains share armorSets; an empty captainArmorSets
            // does not fall back and gives fixed captain armour.
            String[][] source = isCaptain && captainArmorSets != null ? captainArmorSets : armorSets;
            // randomIndex must return a value in [0, length); it is called only when at least one
            // set exists.
            return source.length == 0 ? armorFor(isCaptain) : source[randomIndex.applyAsInt(source.length)];
        }

        /** Returns the far-range weapon for the current role. */
        public String weaponFor(boolean isCaptain, int crewIndex) {
            // floorMod keeps negative indices in range, e.g. index -1 with 3 guns picks gun 2.
            return isCaptain ? this.captain : crew.length == 0 ? "" : crew[Math.floorMod(crewIndex, crew.length)];
        }

        /** Returns the close-range weapon for the current role, or an empty string if none. */
        public String closeWeaponFor(boolean isCaptain, int crewIndex) {
            // An empty string means no close weapon; a captain's empty captainClose gives the same
            // result.
            return isCaptain ? captainClose : crewClose.length == 0 ? "" : crewClose[Math.floorMod(crewIndex, crewClose.length)];
        }

        /** Returns true when the raider should use its close weapon. */
        public boolean wantsClose(boolean currentlyClose, double distanceSquared) {
            // Hysteresis: with close 12 and far 16, a raider at 14 blocks keeps whichever weapon
            // it already holds. Inputs are squared distances, so the thresholds are squared too.
            return currentlyClose
                ? distanceSquared < farDistance * farDistance
                : distanceSquared <= closeDistance * closeDistance;
        }

        /** Returns the fixed armour for the selected role. */
        public String[] armorFor(boolean isCaptain) {
            return isCaptain ? captainArmor : crewArmor;
        }

        /** Rejects malformed weapon or armour references at the configuration boundary. */
        public void validate() {
            // JSON may set any field to null.
            if (captain == null || crew == null || captainClose == null || crewClose == null
                || !Double.isFinite(closeDistance) || !Double.isFinite(farDistance)
                || closeDistance < 1 || farDistance <= closeDistance || farDistance > range
                || closeShotIntervalTicks < 1 || !Double.isFinite(closeSpreadDegrees)
                || closeSpreadDegrees < 0 || closeSpreadDegrees > 45 || range < 1 || range > 128
                || !Double.isFinite(range)
                || !Double.isFinite(spreadDegrees) || spreadDegrees < 0 || spreadDegrees > 45
                || shotIntervalTicks < 1 || reserveMagazines < 0 || reserveMagazines > 100
                || captainArmor == null || crewArmor == null || armorSets == null || !Double.isFinite(crewRpgChance)
                || crewRpgChance < 0 || crewRpgChance > 1) throw new IllegalArgumentException("Invalid raider loadout");
            // Gson can leave null elements inside arrays, which the field-level null checks above
            // do not catch.
            for (String gun : crew) if (gun == null) throw new IllegalArgumentException("Null crew weapon");
            for (String gun : crewClose) if (gun == null) throw new IllegalArgumentException("Null close weapon");
            validateArmor(captainArmor);
            validateArmor(crewArmor);
            validateArmorSets(armorSets);
            // A null captainArmorSets is allowed here, since it means falling back to armorSets.
            if (captainArmorSets != null) validateArmorSets(captainArmorSets);
        }

        private static void validateArmorSets(String[][] sets) {
            for (String[] set : sets) {
                // Random sets must be full four-piece sets; unlike fixed armour, an empty set is
                // rejected.
                if (set == null || set.length != 4) throw new IllegalArgumentException("Random armour set must contain four items");
                validateArmor(set);
            }
        }

        private static void validateArmor(String[] armor) {
            // Fixed armour is either empty, meaning none, or exactly four items in head, chest,
            // legs, feet order.
            if (armor.length != 0 && armor.length != 4) throw new IllegalArgumentException("Armour must contain head, chest, legs and feet");
            for (String item : armor) if (item == null || item.isBlank()) throw new IllegalArgumentException("Invalid armour item");
        }
    }

    /** Creates and loads the config file beside the other server configuration files. */
    public static GunsNBanditsConfig load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("gregnautics_guns_n_bandits.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            GunsNBanditsConfig value;
            // Gson returns null for an empty file, which the check below turns into a disabled
            // config.
            if (Files.exists(path)) value = gson.fromJson(Files.readString(path), GunsNBanditsConfig.class);
            else {
                // The defaults are written only when no file exists; an existing file is never
                // overwritten.
                value = new GunsNBanditsConfig();
                for (String name : new String[]{"karve_t1", "lookout_t1", "outrider_t1", "graf_t2", "hirdskip_t2", "sky_reaver_t3"}) {
                    Loadout loadout = new Loadout();
                    loadout.captain = "tacz:springfield1873";
                    loadout.crew = new String[]{"tacz:springfield1873"};
                    loadout.captainClose = "tacz:m1911";
                    loadout.crewClose = new String[]{"tacz:m1911"};
                    loadout.range = 128;
                    loadout.spreadDegrees = 1.2;
                    loadout.shotIntervalTicks = 30;
                    loadout.reserveMagazines = 12;
                    // These per-ship blocks override the shared defaults set above, and ship names
                    // are unique so at most one applies.
                    if (name.equals("lookout_t1")) {
                        loadout.captain = "tacz:kar98";
                        loadout.crew = new String[]{"tacz:kar98"};
                        loadout.captainClose = "tacz:hk_mk23";
                    }
                    if (name.equals("outrider_t1")) {
                        loadout.captain = "tacz:sks_tactical";
                        loadout.crew = new String[]{"tacz:kar98", "tacz:springfield1873"};
                        loadout.captainClose = "tacz:hk_mp5a5";
                        loadout.crewClose = new String[]{"tacz:uzi", "tacz:glock_17"};
                        loadout.shotIntervalTicks = 16;
                        loadout.reserveMagazines = 8;
                    }
                    if (name.equals("hirdskip_t2")) {
                        loadout.captain = "tacz:mk14";
                        loadout.crew = new String[]{"tacz:fn_fal", "tacz:kar98", "tacz:sks_tactical"};
                        loadout.captainClose = "tacz:vector45";
                        loadout.crewClose = new String[]{"tacz:hk_mp5a5", "tacz:ump45", "tacz:uzi"};
                        loadout.shotIntervalTicks = 10;
                        loadout.closeShotIntervalTicks = 3;
                        loadout.spreadDegrees = 0.9;
                        loadout.reserveMagazines = 8;
                    }
                    if (name.equals("graf_t2")) {
                        loadout.captain = "tacz:fn_fal";
                        loadout.crew = new String[]{"tacz:fn_fal", "tacz:sks_tactical", "tacz:kar98"};
                        loadout.captainClose = "tacz:hk_mp5a5";
                        loadout.crewClose = new String[]{"tacz:ump45", "tacz:uzi"};
                        loadout.shotIntervalTicks = 12;
                        loadout.reserveMagazines = 16;
                    }
                    if (name.equals("sky_reaver_t3")) {
                        loadout.captain = "tacz:scar_h";
                        loadout.crew = new String[]{"tacz:hk416d", "tacz:m4a1", "tacz:ak47", "tacz:scar_h"};
                        loadout.captainClose = "tacz:vector45";
                        loadout.crewClose = new String[]{"tacz:hk_mp5a5", "tacz:ump45", "tacz:vector45"};
                        // Repeats the shared default range of 128; the value is unchanged.
                        loadout.range = 128;
                        loadout.spreadDegrees = 0.55;
                        loadout.closeSpreadDegrees = 1;
                        loadout.shotIntervalTicks = 6;
                        loadout.closeShotIntervalTicks = 2;
                        loadout.reserveMagazines = 64;
                        loadout.crewRpgChance = 0.25;
                        loadout.captainArmor = new String[]{"tfc:metal/helmet/steel", "tfc:metal/chestplate/steel", "tfc:metal/greaves/steel", "tfc:metal/boots/steel"};
                        loadout.crewArmor = new String[]{"tfc:metal/helmet/steel", "tfc:metal/chestplate/steel", "tfc:metal/greaves/steel", "tfc:metal/boots/steel"};
                    }
                    // Keys are namespaced entity ids, matching the ships map's documented key
                    // format.
                    value.ships.put("hostile_skies:" + name, loadout);
                }
                Files.createDirectories(path.getParent());
                Files.writeString(path, gson.toJson(value) + "\n");
            }
            // Gson may leave ships null when the JSON sets it to null or sets it outright.
            if (value == null || value.ships == null) throw new IllegalArgumentException("Missing ships map");
            // NaN fails every comparison, so isFinite must be checked explicitly.
            if (!Double.isFinite(value.shipCaptureCooldownMonths) || value.shipCaptureCooldownMonths < 0
                || value.shipCaptureCooldownMonths > 1200) throw new IllegalArgumentException("Invalid ship capture cooldown months (0..1200)");
            // Validate every loadout up front so malformed entries disable the integration at load time.
            for (Map.Entry<String, Loadout> entry : value.ships.entrySet()) {
                Loadout loadout = entry.getValue();
                // A JSON null entry maps to a null Loadout rather than a default one.
                if (loadout == null) throw new IllegalArgumentException("Null loadout for " + entry.getKey());
                loadout.validate();
            }
            return value;
        } catch (Exception exception) {
            // Any failure, including an invalid loadout, returns a fresh default config with TaCZ
            // off, not the last good one.
            GunsNBandits.LOG.error("Cannot read {}. TaCZ integration disabled; fix config and restart.", path, exception);
            GunsNBanditsConfig disabled = new GunsNBanditsConfig();
            disabled.taczEnabled = false;
            return disabled;
        }
    }
}
