package dev.obrifen.gregnautics.gunsnbandits;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** Scans KubeJS raider skin files and publishes them as per-role texture pools. */
public final class CrewSkins {

    /** A valid, selectable crew skin and its slim-arm model contract. */
    public record Skin(String texture, boolean slim) {}

    /**
     * Both pools start empty so forRole never returns null before the first reload.
     */
    private static List<Skin> bandits = List.of();
    private static List<Skin> captains = List.of();

    /** Returns one sorted role skin pool; unreadable or wrong-sized images are rejected. */
    public static List<Skin> scan(Path folder, String role) throws IOException {
        // A missing or non-directory folder yields an empty pool rather than an exception.
        if (!Files.isDirectory(folder)) return List.of();
        // Files.list holds an open directory handle, so the stream is closed by
        // try-with-resources.
        try (Stream<Path> files = Files.list(folder)) {
            return files
                .filter(Files::isRegularFile).sorted()
                .filter(p -> p.getFileName().toString().matches(role + "_[a-z0-9_\\-]+\\.png"))
                .filter(p -> {
                    try {
                        BufferedImage image = ImageIO.read(p.toFile());
                        return image != null && image.getWidth() == 64 && image.getHeight() == 64;
                    } catch (IOException e) { return false; }
                })
                .map(p -> new Skin(
                    "gregnautics:textures/entity/raiders/" + p.getFileName(),
                    p.getFileName().toString().endsWith("_slim.png")))
                .toList();
        }
    }

    /** Rebuilds both pools at server start so KubeJS skin changes need only a restart. */
    public static void reload(Path gameDirectory) {
        Path folder = gameDirectory.resolve("kubejs/assets/gregnautics/textures/entity/raiders");
        // Pools are cleared first so a failed scan leaves no stale skins from the previous start.
        bandits = List.of();
        captains = List.of();
        try {
            // If the captain scan throws, the bandit pool already set here is kept while captains
            // stay empty.
            bandits = scan(folder, "bandit");
            captains = scan(folder, "captain");
            GunsNBandits.LOG.info("Crew skins: {} bandits, {} captains from {}",
                bandits.size(), captains.size(), folder);
        } catch (IOException e) {
            GunsNBandits.LOG.error("Cannot scan crew skins in {}", folder, e);
        }
    }

    /** Returns the scanned pool for the requested role. */
    public static List<Skin> forRole(boolean captain) {
        // The returned list is immutable and may be empty; callers must handle having no skin.
        return captain ? captains : bandits;
    }
}
