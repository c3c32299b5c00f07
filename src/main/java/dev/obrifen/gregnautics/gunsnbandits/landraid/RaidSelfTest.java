/*
 * Checks raid persistence and tier configuration without touching world data, throwing
 * IllegalStateException at the first mismatch and returning a PASS line otherwise. It builds a
 * standalone RaidData holding one raid with a boss member carrying cargo, then saves and reloads
 * it through the server's registries and compares the fields. It then tests cargo marking for camp
 * ownership and confirms that every configured tier's weapons, boss weapon and chest item exist.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import com.tacz.guns.api.TimelessAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RaidSelfTest {
    public static String run(MinecraftServer server) {
        // A new RaidData is used instead of the server's saved one, so nothing persistent changes.
        var source = new RaidData();
        var raid = new RaidData.Raid();
        raid.id = UUID.randomUUID(); raid.owner = UUID.randomUUID(); raid.dimension = "minecraft:overworld";
        raid.base = new BlockPos(1, 80, 2); raid.camp = new BlockPos(200, 83, 4); raid.capacity = 3;
        raid.radius = 40; raid.phase = RaidData.Phase.RETREAT; raid.remaining = 168000L; raid.defeated.add(UUID.randomUUID()); raid.tier = 4;
        source.progress.put(raid.owner, 5);
        var bandit = new RaidData.Member();
        bandit.id = UUID.randomUUID(); bandit.boss = true; bandit.used = 3;
        var stack = new ItemStack(Items.GOLD_INGOT, 2);
        // The custom name and the count of 2 give the stack data beyond its item type, so the
        // reload must keep both components and counts.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Cargo codec test"));
        bandit.cargo.add(stack); bandit.cargo.add(new ItemStack(Items.GOLD_NUGGET));
        raid.members.add(bandit); source.raids.put(raid.id, raid);
        // Registry access is passed both ways because item stacks are encoded and decoded against
        // the server's registries.
        var restored = RaidData.load(source.save(new CompoundTag(), server.registryAccess()), server.registryAccess());
        var loaded = restored.raids.get(raid.id);
        if (loaded == null) throw new IllegalStateException("Raid state round-trip failed");
        if (loaded.tier != 4 || restored.progress.getOrDefault(raid.owner, -1) != 5) throw new IllegalStateException("Progression persistence failed");
        if (loaded.capacity != 3 || loaded.phase != raid.phase
                || !loaded.defeated.equals(raid.defeated) || loaded.remaining != raid.remaining)
            throw new IllegalStateException("Raid state round-trip failed");
        var copy = loaded.members.getFirst();
        if (!copy.id.equals(bandit.id) || !copy.boss || copy.used != 3 || copy.cargo.size() != 2)
            throw new IllegalStateException("Member state round-trip failed");
        // ItemStack.matches compares item, count and components, so any loss in the codec fails
        // here.
        for (var index = 0; index < 2; index++)
            if (!ItemStack.matches(bandit.cargo.get(index), copy.cargo.get(index)))
                throw new IllegalStateException("Item components/count lost");
        var marked = RaidCamp.mark(stack, raid.id);
        // A marked stack must belong to its own raid but not to a random other id, and cleaning it
        // must give back the original stack.
        if (!RaidCamp.belongs(marked, raid.id) || RaidCamp.belongs(marked, UUID.randomUUID()) || !ItemStack.matches(stack, RaidCamp.clean(marked)))
            throw new IllegalStateException("Camp cargo ownership round-trip failed");
        for (var tier : LandRaids.config.tiers) {
            var equipment = new ArrayList<String>(List.of(tier.weapons));
            equipment.add(tier.bossWeapon);
            if (!tier.chest.isEmpty()) equipment.add(tier.chest);
            for (var item : equipment) {
                // Gun entries are looked up in the gun index by the id after "gun:", since they
                // are not item registry ids, while plain ids that resolve to air count as missing.
                if (item.startsWith("gun:")) {
                    if (TimelessAPI.getCommonGunIndex(ResourceLocation.parse(item.substring(4))).isEmpty())
                        throw new IllegalStateException("Missing tier gun: " + item);
                } else if (BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)) == Items.AIR) {
                    throw new IllegalStateException("Missing tier item: " + item);
                }
            }
        }
        return "PASS: raid/member/progression persistence, mixed cargo, item components, camp ownership, all tier equipment; world untouched";
    }

    private RaidSelfTest() {}
}
