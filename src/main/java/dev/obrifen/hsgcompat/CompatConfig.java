/*
 * Holds the compat settings and per-ship raider weapon loadouts, which load() reads from a
 * pretty-printed JSON file in the config folder. On first run load() builds default loadouts for
 * four ship keys and writes them to that file. Every loadout is then checked by
 * Loadout.validate(), and any read, parse or validation failure yields a fresh config with
 * taczEnabled false and no ships. Loadout also picks a weapon for a captain or crew slot and
 * decides, with hysteresis, when a raider uses its close-range set.
 */
package dev.obrifen.hsgcompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Field initializers act as defaults: Gson builds instances through the no-argument constructor,
 * so keys absent from the JSON keep these values.
 */
public final class CompatConfig {
    public boolean taczEnabled = true;
    public boolean npcCrewEnabled = true;
    public boolean taczPhysicsHitsEnabled = true;
    public boolean taczRagdollHitsEnabled = true;
    /**
     * Keys are ship ids such as hostile_skies:karve_t1; LinkedHashMap keeps insertion order, so
     * the generated file lists ships in the order they were added.
     */
    public Map<String, Loadout> ships = new LinkedHashMap<>();

    /**
     * One ship's weapons and firing settings: the captain fields hold a single weapon id, while
     * the crew fields hold arrays that crew members index into.
     */
    public static class Loadout {
        public String captain = "tacz:m1911";
        public String[] crew = {"tacz:m1911"};
        public String captainClose = "";
        public String[] crewClose = {};
        public double closeDistance = 12.0D, farDistance = 16.0D;
        public int closeShotIntervalTicks = 4;
        public double closeSpreadDegrees = 2.0D, range = 24.0D;
        public double spreadDegrees = 4.0D;
        public int shotIntervalTicks = 20, reserveMagazines = 3;
        public double crewRpgChance = 0.05D;

        /**
         * The captain always gets the single captain id. A crew index wraps round the crew array
         * with floorMod, so negative or large indices stay in range: with two crew weapons, index
         * 3 picks crew[1] and index -1 also picks crew[1]. An empty crew array gives an empty
         * string.
         */
        public String weaponFor(boolean captain, int index) {
            return captain ? this.captain : crew.length == 0
                    ? ""
                    : crew[Math.floorMod(index, crew.length)];
        }

        /**
         * Same selection over the close-range set; with the field defaults captainClose is empty
         * and crewClose has no entries, so both roles get an empty string.
         */
        public String closeWeaponFor(boolean captain, int index) {
            return captain
                    ? captainClose
                    : crewClose.length == 0
                            ? ""
                            : crewClose[Math.floorMod(index, crewClose.length)];
        }

        // Hysteresis: once close, stay close until beyond farDistance.
        public boolean wantsClose(boolean currentlyClose, double distanceSquared) {
            // Squares are compared, so no square root is taken. With the defaults 12 and 16, a
            // raider 14 blocks away (196) keeps its current mode: close stays close since 196 <
            // 256, and far stays far since 196 > 144.
            return currentlyClose
                    ? distanceSquared < farDistance * farDistance
                    : distanceSquared <= closeDistance * closeDistance;
        }

        /**
         * Throws IllegalArgumentException on nulls, non-finite numbers or out-of-range values, and
         * load() turns that into a disabled config. The bounds tie fields together: 1 <=
         * closeDistance < farDistance <= range <= 128. Spreads must lie in 0..45 degrees,
         * intervals must be at least one tick, reserve magazines in 0..100 and the RPG chance in
         * 0..1.
         */
        public void validate() {
            if (captain == null || crew == null || captainClose == null || crewClose == null
                    || !Double.isFinite(closeDistance) || !Double.isFinite(farDistance)
                    || closeDistance < 1 || farDistance <= closeDistance
                    || farDistance > range || closeShotIntervalTicks < 1
                    || !Double.isFinite(closeSpreadDegrees) || closeSpreadDegrees < 0
                    || closeSpreadDegrees > 45 || range < 1 || range > 128
                    || !Double.isFinite(range) || !Double.isFinite(spreadDegrees)
                    || spreadDegrees < 0 || spreadDegrees > 45 || shotIntervalTicks < 1
                    || reserveMagazines < 0 || reserveMagazines > 100
                    || !Double.isFinite(crewRpgChance) || crewRpgChance < 0
                    || crewRpgChance > 1) {
                throw new IllegalArgumentException("Invalid raider loadout");
            }
            // Elements are checked separately because a JSON null inside an array becomes a null
            // entry, which weaponFor would otherwise hand out.
            for (String weapon : crew) {
                if (weapon == null) {
                    throw new IllegalArgumentException("Null crew weapon");
                }
            }
            for (String weapon : crewClose) {
                if (weapon == null) {
                    throw new IllegalArgumentException("Null close weapon");
                }
            }
        }
    }

    /**
     * Never throws: every Exception, from file access, JSON parsing or validation, is logged and
     * replaced by a disabled config.
     */
    public static CompatConfig load() {
        Path path =
                FMLPaths.CONFIGDIR.get().resolve("hostile_skies_gregnautics_compat.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            CompatConfig config;
            if (Files.exists(path)) {
                // Gson returns null for an empty file; the null check after this branch catches
                // that case.
                config = gson.fromJson(Files.readString(path), CompatConfig.class);
            } else {
                config = new CompatConfig();
                // Each default ship starts from a long-range rifle profile (range 128, 1.2 degree
                // spread, 30-tick interval, 12 spare magazines), and the ifs below override
                // weapons and timing for particular ships.
                for (String ship : new String[] {
                        "karve_t1", "lookout_t1", "outrider_t1", "hirdskip_t2"
                }) {
                    Loadout value = new Loadout();
                    value.captain = "tacz:springfield1873";
                    value.crew = new String[] {"tacz:springfield1873"};
                    value.captainClose = "tacz:m1911";
                    value.crewClose = new String[] {"tacz:m1911"};
                    value.range = 128;
                    value.spreadDegrees = 1.2;
                    value.shotIntervalTicks = 30;
                    value.reserveMagazines = 12;
                    if (ship.equals("lookout_t1")) {
                        value.captain = "tacz:kar98";
                        value.crew = new String[] {"tacz:kar98"};
                        value.captainClose = "tacz:hk_mk23";
                    }
                    if (ship.equals("outrider_t1")) {
                        value.captain = "tacz:sks_tactical";
                        value.crew = new String[] {"tacz:kar98", "tacz:springfield1873"};
                        value.captainClose = "tacz:hk_mp5a5";
                        value.crewClose = new String[] {"tacz:uzi", "tacz:glock_17"};
                        value.shotIntervalTicks = 16;
                        value.reserveMagazines = 8;
                    }
                    if (ship.equals("hirdskip_t2")) {
                        value.captain = "tacz:mk14";
                        value.crew =
                                new String[] {"tacz:fn_fal", "tacz:kar98", "tacz:sks_tactical"};
                        value.captainClose = "tacz:vector45";
                        value.crewClose =
                                new String[] {"tacz:hk_mp5a5", "tacz:ump45", "tacz:uzi"};
                        value.shotIntervalTicks = 10;
                        value.closeShotIntervalTicks = 3;
                        value.spreadDegrees = 0.9;
                        value.reserveMagazines = 8;
                    }
                    config.ships.put("hostile_skies:" + ship, value);
                }
                // The defaults are written before validation, so they go through the same checks
                // as a user-edited file.
                Files.createDirectories(path.getParent());
                Files.writeString(path, gson.toJson(config) + "\n");
            }
            if (config == null || config.ships == null) {
                throw new IllegalArgumentException("Missing ships map");
            }
            // A single bad loadout fails the whole load; it is not skipped.
            for (Map.Entry<String, Loadout> entry : config.ships.entrySet()) {
                Loadout value = entry.getValue();
                if (value == null) {
                    throw new IllegalArgumentException("Null loadout for " + entry.getKey());
                }
                value.validate();
            }
            return config;
        } catch (Exception exception) {
            CompatMod.LOG.error(
                    "Cannot read {}. TaCZ integration disabled; fix config and restart.", path,
                    exception);
            // The disabled config carries an empty ships map.
            CompatConfig disabled = new CompatConfig();
            disabled.taczEnabled = false;
            return disabled;
        }
    }
}
