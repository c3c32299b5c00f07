/*
 * Checks how the mod's config files are written and validated. Each case starts a test server in a
 * named folder, optionally seeding config files through the folder callback before start, then
 * reads the written JSON, the shared log and static state such as GunsNBandits.taczActive(),
 * LandRaids.config and NpcArmor.config. Those results live in static fields and one shared log, so
 * every assertion reads them after its own server start and before the next one, and each server
 * is stopped when its case ends.
 */
package dev.obrifen.gregnautics.gunsnbandits;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import dev.obrifen.gregnautics.gunsnbandits.landraid.LandRaids;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/** Job 1: configuration written at mod construction and server start, invalid files handled. */
class ConfigurationTest {
    @Test
    void defaultsAreWrittenAndTheIntegrationIsOn() throws IOException {
        // An empty callback seeds nothing, so every config file found afterwards was written with
        // its defaults.
        MinecraftServer server = StandInServer.start("config-defaults", folder -> {});
        Path config = server.getServerDirectory().resolve("config");
        JsonObject main = JsonParser.parseString(Files.readString(config.resolve("gregnautics_guns_n_bandits.json"))).getAsJsonObject();
        // The default main config holds six entries under "ships", which ties this assertion to
        // the default ship table.
        assertEquals(6, main.getAsJsonObject("ships").size());
        assertTrue(Files.exists(config.resolve("gregnautics_land_raids.json")));
        // The armour settings are read relative to the working directory, as in a game started in its folder.
        assertTrue(Files.exists(Path.of("config/gregnautics-npc-armor.json")));
        // With valid defaults the startup log reports the raider integration as on, and the static
        // flag agrees with it.
        assertTrue(StandInServer.log.contains("TaCZ raider integration: true"));
        assertTrue(GunsNBandits.taczActive());
        assertTrue(LandRaids.config.enabled);
        server.stop();
    }

    @Test
    void anInvalidLoadoutTurnsTheIntegrationOff() throws IOException {
        // A default run supplies valid main config text, and each case below breaks a single field
        // of one ship's loadout, so a failure points to that field.
        MinecraftServer defaults = StandInServer.start("config-source", folder -> {});
        String text = Files.readString(defaults.getServerDirectory().resolve("config/gregnautics_guns_n_bandits.json"));
        defaults.stop();
        Consumer<JsonObject> range500 = l -> l.add("range", new JsonPrimitive(500));
        Consumer<JsonObject> nullCrewGun = l -> l.getAsJsonArray("crew").set(0, JsonNull.INSTANCE);
        Consumer<JsonObject> threePieceArmour = l -> l.add("crewArmor", JsonParser.parseString("[\"a:b\",\"a:c\",\"a:d\"]"));
        // Each pass parses a fresh copy of the text, so faults never pile up: a range of 500, a
        // null first crew entry, and a crewArmor list of three ids.
        for (Consumer<JsonObject> fault : java.util.List.of(range500, nullCrewGun, threePieceArmour)) {
            JsonObject config = JsonParser.parseString(text).getAsJsonObject();
            fault.accept(config.getAsJsonObject("ships").getAsJsonObject("hostile_skies:karve_t1"));
            // The seeded file exists before the server starts, so it is read in place of the
            // defaults.
            MinecraftServer server = StandInServer.start("config-invalid", folder -> {
                Files.createDirectories(folder.resolve("config"));
                Files.writeString(folder.resolve("config/gregnautics_guns_n_bandits.json"), config.toString());
            });
            // The config text is the failure message, which shows which fault failed to turn the
            // integration off.
            assertTrue(StandInServer.log.contains("TaCZ integration disabled"), config.toString());
            assertTrue(StandInServer.log.contains("TaCZ raider integration: false"));
            assertFalse(GunsNBandits.taczActive());
            server.stop();
        }
    }

    @Test
    void anInvalidArmourTableKeepsThePreviousPolicy() throws IOException {
        // Starting and stopping once makes sure the armour file exists in the working directory
        // before its text is saved for restoring.
        StandInServer.start("config-armour", folder -> {}).stop();
        Path file = Path.of("config/gregnautics-npc-armor.json");
        String good = Files.readString(file);
        // The loaded policy object is kept so that identity, not equality, shows a rejected file
        // left it untouched.
        NpcArmorPolicy before = NpcArmor.config;
        try {
            Files.writeString(file, "{\"dropChance\": 2}");
            NpcArmor.load();
            assertSame(before, NpcArmor.config);
            // A valid file does replace the policy, here with a drop chance of 1 and a visible
            // iron helmet.
            Files.writeString(file, "{\"dropChance\": 1, \"visibility\": {\"minecraft:iron_helmet\": true}}");
            NpcArmor.load();
            assertEquals(1.0, NpcArmor.config.dropChance);
            assertTrue(NpcArmor.config.visible("minecraft:iron_helmet"));
        } finally {
            // NpcArmor.config is static and read by other tests, so the finally block restores the
            // good file and reloads it.
            Files.writeString(file, good);
            NpcArmor.load();
        }
    }

    @Test
    void invalidLandRaidSettingsDisableLandRaids() {
        // Two broken files: a land raid config with capacity 0 and a loadouts file with a trailing
        // comma. Each gets its own log line, and land raids end up disabled.
        MinecraftServer server = StandInServer.start("config-land-raids", folder -> {
            Files.createDirectories(folder.resolve("config"));
            Files.writeString(folder.resolve("config/gregnautics_land_raids.json"), "{\"capacity\": 0}");
            Files.writeString(folder.resolve("config/tacznpc_loadouts.json"), "{\"gregnautics_bandit\": {},}");
        });
        assertFalse(LandRaids.config.enabled);
        assertTrue(StandInServer.log.contains("Invalid land raid config"));
        assertTrue(StandInServer.log.contains("Cannot install land bandit template"));
        server.stop();
    }
}
