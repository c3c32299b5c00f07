/*
 * Checks that PNG files in the world's kubejs raider texture folder become the bandit and captain
 * skin pools at server start, judged by the log and by CrewSkins.forRole.
 */
package dev.obrifen.gregnautics.gunsnbandits;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/** Job 2: skin files under kubejs become the role pools at server start. */
class CrewSkinsTest {
    /**
     * Writes a blank square ARGB image whose side length is the only property that matters here.
     */
    private static void png(Path folder, String name, int size) throws java.io.IOException {
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", folder.resolve(name).toFile());
    }

    @Test
    void rightSizedSkinsBecomeThePools() {
        StandInServer.start("skins", folder -> {
            Path skins = Files.createDirectories(folder.resolve("kubejs/assets/gregnautics/textures/entity/raiders"));
            png(skins, "bandit_red.png", 64);
            png(skins, "bandit_small.png", 32);
            png(skins, "captain_blue_slim.png", 64);
            Files.writeString(skins.resolve("bandit_broken.png"), "not an image");
        }).stop();
        // Only the two 64 px images count: the 32 px one and the text file named .png are dropped,
        // and the _slim name gives the captain the slim flag true.
        assertTrue(StandInServer.log.contains("Crew skins: 1 bandits, 1 captains"));
        assertEquals(List.of(new CrewSkins.Skin("gregnautics:textures/entity/raiders/bandit_red.png", false)), CrewSkins.forRole(false));
        assertEquals(List.of(new CrewSkins.Skin("gregnautics:textures/entity/raiders/captain_blue_slim.png", true)), CrewSkins.forRole(true));
    }
}
