/*
 * Checks the bandit archer. Once a raid on Steve is alarmed and the other bandits have their AI
 * switched off, 1600 ticks must show the archer targeting Steve, firing exactly 32 distinct arrows
 * at him and ending with GNArrows at 0.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.StandInServer;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 18: bandit archers. */
class RaidBowGoalTest {
    @Test
    void anArcherShootsItsThirtyTwoArrowsAtTheDefender() {
        MinecraftServer server = LandRaidsTest.base("raid-archers", "{}");
        var steve = LandRaidsTest.player(server, "Steve");
        // A million health keeps Steve alive through every hit, so he can still be the archer's
        // target when the loop ends.
        steve.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1e6);
        steve.setHealth(1e6F);
        RaidData.Raid raid = LandRaidsTest.start(server, "/gnraid start Steve 0");
        server.runCommand("/gnraid alarm " + raid.id);
        var bandits = raid.members.stream().map(m -> (Mob) server.overworld().getEntity(m.id)).toList();
        Mob archer = bandits.stream().filter(m -> m.getMainHandItem().is(Items.BOW)).findFirst().orElseThrow();
        // The others stay where they are, out of the line of fire.
        bandits.stream().filter(m -> m != archer).forEach(m -> m.setNoAi(true));
        Set<Arrow> arrows = new HashSet<>();
        for (int i = 0; i < 1600; i++) {
            server.tickServer();
            // Each owned arrow within 40 blocks is checked once, on the first tick the set takes
            // it. Its flight must point within about 37 degrees of Steve's eyes (cosine above
            // 0.8), and it must be under 19 blocks from him.
            for (Arrow arrow : server.overworld().getEntitiesOfClass(Arrow.class, archer.getBoundingBox().inflate(40), a -> a.getOwner() == archer))
                if (arrows.add(arrow)) assertTrue(arrow.getDeltaMovement().normalize().dot(steve.getEyePosition().subtract(arrow.position()).normalize()) > 0.8 && arrow.distanceTo(steve) < 19);
        }
        assertSame(steve, archer.getTarget());
        assertEquals(32, arrows.size());
        assertEquals(0, GunsNBandits.data(archer).getInt("GNArrows"));
        server.stop();
    }
}
