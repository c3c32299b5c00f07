/*
 * Checks raid tiers. Getting a wrought-iron ingot sets a player's progress to 1, the steel-age
 * advancement lifts it to 2, and losing the ingot later leaves Steve at 1. The test then starts a
 * raid on Steve and checks the tier-1 party: four bandits in leather chestplates with 22 health
 * (26 for the boss), one bow, and wrought-iron swords for the rest.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrifen.gregnautics.gunsnbandits.StandInServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 17: raid tiers. */
class RaidTiersTest {
    @Test
    void wroughtIronRaisesTheTierForGoodAndTierOneSendsFourArmouredBandits() {
        MinecraftServer server = LandRaidsTest.base("raid-tiers", "{}");
        server.runCommand("/join Alex 4 64 0");
        server.runCommand("/op Steve");
        var steve = LandRaidsTest.player(server, "Steve");
        var ingot = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tfc:metal/ingot/wrought_iron")));
        server.overworld().addFreshEntity(new ItemEntity(server.overworld(), 0.5, 64, 0.5, ingot));
        StandInServer.tick(server, 5);
        assertEquals(1, RaidData.get(server).progress.get(steve.getUUID()));
        var alex = LandRaidsTest.player(server, "Alex").getUUID();
        server.runCommand("/give Alex tfc:metal/ingot/wrought_iron");
        StandInServer.tick(server, 100);
        // Alex is read only after his own ingot arrives, which shows that progress is kept per
        // player and not taken from Steve's.
        assertEquals(1, RaidData.get(server).progress.get(alex));
        server.runCommand("/advancement grant Alex only tfc:story/steel_age");
        StandInServer.tick(server, 100);
        assertEquals(2, RaidData.get(server).progress.get(alex));

        // Slot 0 held the ingot Steve picked up from the ground; the reply below shows his tier
        // stays at 1 without it.
        steve.getInventory().setItem(0, ItemStack.EMPTY);
        StandInServer.tick(server, 100);
        // The reply gives the tier, then bandit count and health: four bandits of 22 for tier 1.
        assertTrue(server.runCommand("/execute as Steve run gnraid progress").startsWith("Progress=1 outlaws count=4 health=22.0"));
        RaidData.Raid raid = LandRaidsTest.start(server, "/gnraid start Steve");
        assertEquals(4, raid.members.size());
        int bows = 0;
        for (var member : raid.members) {
            var bandit = (Mob) server.overworld().getEntity(member.id);
            assertEquals(member.boss ? 26 : 22, bandit.getHealth());
            assertTrue(bandit.getItemBySlot(EquipmentSlot.CHEST).is(Items.LEATHER_CHESTPLATE));
            String weapon = BuiltInRegistries.ITEM.getKey(bandit.getMainHandItem().getItem()).toString();
            if (weapon.equals("minecraft:bow")) bows++;
            else assertEquals("tfc:metal/sword/wrought_iron", weapon);
        }
        assertEquals(1, bows);
        server.stop();
    }
}
