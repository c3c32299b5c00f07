package dev.obrifen.gregnautics.gunsnbandits;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

/** Starts the stand-in server in a fresh folder under target/worlds, as a user starts it in a folder of their choosing. */
public final class StandInServer {
    /** What the server and the mod logged during the last start (slf4j-simple writes to System.err). */
    public static String log = "";

    /** Empties target/worlds/name, lets the caller write its input files there, then starts the server. */
    public static MinecraftServer start(String name, FolderSetup setup) {
        // The path is relative, so it resolves against the working directory.
        Path folder = Path.of("worlds", name).toAbsolutePath();
        try {
            if (Files.exists(folder)) try (Stream<Path> files = Files.walk(folder)) {
                // Reverse order deletes children before their folders; failed deletes are ignored.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
            Files.createDirectories(folder);
            // The setup writes into the emptied folder before start, so the server reads only
            // those files.
            setup.write(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return restart(folder);
    }

    /** Starts a server on an existing folder (a restart after stop). */
    public static MinecraftServer restart(Path folder) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.err is swapped only for the duration of start; finally restores it even when
        // start throws.
        System.setErr(new PrintStream(captured, true));
        try {
            return MinecraftServer.start(folder);
        } finally {
            System.setErr(err);
            log = captured.toString();
            // The captured text is printed again so it still reaches the console, and log keeps
            // only the latest start.
            err.print(log);
        }
    }

    /** Runs the server for n ticks. */
    public static void tick(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Writes the datapack advancement that unlocks a Hostile Skies ship for players who hold the item. */
    public static void unlock(Path folder, String ship, String item) throws IOException {
        // The path must match the advancement id granted in ShipShotsTest:
        // gregnautics:hostile_skies/unlock_burner/hostile_skies/<ship>.
        Path file = folder.resolve("world/datapacks/unlocks/data/gregnautics/advancement/hostile_skies/unlock_burner/hostile_skies/" + ship + ".json");
        Files.createDirectories(file.getParent());
        // The item is inserted into the JSON as is, so it must contain no quotes.
        Files.writeString(file, "{\"criteria\":{\"held\":{\"trigger\":\"minecraft:inventory_changed\",\"conditions\":{\"items\":[{\"items\":\"" + item + "\"}]}}}}");
    }

    /**
     * Unlike Consumer, this may throw IOException; start wraps it in UncheckedIOException.
     */
    public interface FolderSetup { void write(Path folder) throws IOException; }

    private StandInServer() {}
}
