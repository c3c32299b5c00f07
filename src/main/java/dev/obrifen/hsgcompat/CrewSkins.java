/*
 * Finds player-style skin textures for raider crew in a kubejs asset folder under the game
 * directory and keeps separate lists for bandits and captains. reload() rescans both roles, scan()
 * filters the folder's files by name and image size and turns them into texture ids, and forRole()
 * returns the current list.
 */
package dev.obrifen.hsgcompat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class CrewSkins {
    public record Skin(String texture, boolean slim) {}

    private static List<Skin> bandits = List.of();
    private static List<Skin> captains = List.of();

    /**
     * Keeps only files named role_ followed by lowercase letters, digits, _ or -, ending in .png,
     * that decode as 64x64 images, sorted by path so the order is stable between scans. For
     * example, captain_red_slim.png with role captain becomes
     * gregnautics:textures/entity/raiders/captain_red_slim.png with slim true. A missing folder
     * gives an empty list.
     */
    public static List<Skin> scan(Path folder, String role) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(Files::isRegularFile)
                    .sorted()
                    .filter(
                            path ->
                                    path.getFileName()
                                            .toString()
                                            .matches(role + "_[a-z0-9_\\-]+\\.png"))
                    .filter(
                            path -> {
                                try {
                                    // ImageIO.read returns null for formats it cannot decode; such
                                    // files and unreadable ones are skipped and do not fail the
                                    // scan.
                                    BufferedImage image = ImageIO.read(path.toFile());
                                    return image != null
                                            && image.getWidth() == 64
                                            && image.getHeight() == 64;
                                } catch (IOException ignored) {
                                    return false;
                                }
                            })
                    .map(
                            path ->
                                    new Skin(
                                            "gregnautics:textures/entity/raiders/"
                                                    + path.getFileName(),
                                            path.getFileName().toString().endsWith("_slim.png")))
                    .toList();
        }
    }

    public static void reload(Path gameDirectory) {
        Path folder =
                gameDirectory.resolve(
                        "kubejs/assets/gregnautics/textures/entity/raiders");
        // Emptied first, so a failed scan does not leave skins from an earlier reload in place.
        bandits = List.of();
        captains = List.of();
        try {
            bandits = scan(folder, "bandit");
            captains = scan(folder, "captain");
            CompatMod.LOG.info(
                    "Crew skins: {} bandits, {} captains from {}",
                    bandits.size(),
                    captains.size(),
                    folder);
        } catch (IOException exception) {
            CompatMod.LOG.error("Cannot scan crew skins in {}", folder, exception);
        }
    }

    /**
     * Returns an unmodifiable list from the last reload, which is empty before the first server
     * start.
     */
    public static List<Skin> forRole(boolean captain) {
        return captain ? captains : bandits;
    }
}
