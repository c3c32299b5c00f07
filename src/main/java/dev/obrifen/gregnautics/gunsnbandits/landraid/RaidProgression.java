/*
 * Defines raid tiers and tracks, for each player, the highest tier they have unlocked. A tier
 * gives its bandit count, health and equipment ids. It unlocks when the player has finished any of
 * its listed advancements or holds an item matching one of its unlock keys. observe stores the
 * highest tier reached in the shared RaidData, where it only rises, and tier turns any index into
 * an entry of the configured list.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import com.tacz.guns.api.item.IGun;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public final class RaidProgression {
    public static final class Tier {
        /**
         * An empty chest id means no chest armour is equipped; the empty-string initializer is
         * always overwritten by the constructor.
         */
        public String id, bossWeapon, chest = "";
        public int count;
        public double health;
        public String[] unlockItems, advancements, weapons;
        Tier(String id, int count, double health, String[] unlockItems, String[] advancements,
                String[] weapons, String bossWeapon, String chest) {
            this.id = id; this.count = count; this.health = health; this.unlockItems = unlockItems;
            this.advancements = advancements; this.weapons = weapons; this.bossWeapon = bossWeapon; this.chest = chest;
        }
    }

    /**
     * Returns a fresh mutable list on each call. The first tier has no unlock conditions and
     * matches the progress value 0 that players start with.
     */
    public static List<Tier> defaults() {
        return new ArrayList<>(List.of(
                new Tier("cutthroats", 3, 20, new String[0], new String[0],
                        new String[]{"tfc:metal/knife/wrought_iron", "minecraft:bow"}, "tfc:metal/sword/wrought_iron", ""),
                new Tier("outlaws", 4, 22, new String[]{"#c:ingots/wrought_iron"}, new String[]{"tfc:story/iron_age"},
                        new String[]{"tfc:metal/sword/wrought_iron", "minecraft:bow"}, "tfc:metal/sword/wrought_iron", "minecraft:leather_chestplate"),
                new Tier("crossbowmen", 5, 24, new String[]{"#c:ingots/steel"}, new String[]{"tfc:story/steel_age"},
                        new String[]{"minecraft:crossbow", "minecraft:bow", "tfc:metal/sword/wrought_iron"}, "minecraft:crossbow", "minecraft:leather_chestplate"),
                new Tier("gunslingers", 5, 24, new String[]{"gtceu:lv_machine_hull", "gun:tacz:springfield1873", "gun:tacz:m1911", "gun:tacz:db_short", "gun:tacz:db_long"}, new String[0],
                        new String[]{"gun:tacz:springfield1873", "gun:tacz:m1911", "minecraft:crossbow"}, "gun:tacz:springfield1873", "minecraft:leather_chestplate"),
                new Tier("gang", 6, 28, new String[]{"gtceu:mv_machine_hull", "gun:tacz:hk_mp5a5", "gun:tacz:uzi", "gun:tacz:ump45"}, new String[0],
                        new String[]{"gun:tacz:uzi", "gun:tacz:m1911", "gun:tacz:springfield1873"}, "gun:tacz:hk_mp5a5", "tfc:metal/chestplate/wrought_iron"),
                new Tier("veterans", 8, 32, new String[]{"gtceu:hv_machine_hull", "gun:tacz:ak47", "gun:tacz:m4a1", "gun:tacz:scar_h", "gun:tacz:hk416d"}, new String[0],
                        new String[]{"gun:tacz:ak47", "gun:tacz:hk_mp5a5", "gun:tacz:springfield1873"}, "gun:tacz:m4a1", "tfc:metal/chestplate/steel")));
    }

    /**
     * Keys take three forms: "gun:" followed by a gun id compared with the held gun's id, "#"
     * followed by an item tag such as "#c:ingots/steel", or a plain registry id compared exactly.
     */
    public static boolean matches(ItemStack stack, String key) {
        if (stack.isEmpty()) return false;
        if (key.startsWith("gun:")) {
            return stack.getItem() instanceof IGun gun && gun.getGunId(stack).toString().equals(key.substring(4));
        }
        if (key.startsWith("#")) {
            return stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(key.substring(1))));
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(key);
    }

    public static int observe(ServerPlayer player, Iterable<ItemStack> stacks) {
        var data = RaidData.get(player.server);
        var previous = data.progress.getOrDefault(player.getUUID(), 0);
        var highest = previous;
        var tiers = LandRaids.config.tiers;
        // Only tiers above the stored progress are checked, and a later tier can unlock without
        // the ones before it. At progress 1, holding an item listed for tier 4 lifts progress
        // straight to 4.
        for (var index = previous + 1; index < tiers.size(); index++) {
            var tier = tiers.get(index);
            var unlocked = false;
            for (var advancementId : tier.advancements) {
                // Advancement ids the server does not know are skipped rather than failing.
                var advancement = player.server.getAdvancements().get(ResourceLocation.parse(advancementId));
                if (advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone()) {
                    unlocked = true; break;
                }
            }
            if (!unlocked) for (var stack : stacks) for (var key : tier.unlockItems) if (matches(stack, key)) unlocked = true;
            if (unlocked) highest = index;
        }
        if (highest > previous) { data.progress.put(player.getUUID(), highest); data.setDirty(); }
        // Stored progress can exceed a list that was later shortened. With progress 5 and three
        // configured tiers the result is clamped to 2, while the stored 5 is kept.
        return Math.min(highest, tiers.size() - 1);
    }

    public static int level(ServerPlayer player) {
        var items = new ArrayList<ItemStack>();
        var inventory = player.getInventory();
        // Every slot is included, empty ones too, which matches rejects.
        for (var slot = 0; slot < inventory.getContainerSize(); slot++) items.add(inventory.getItem(slot));
        return observe(player, items);
    }

    public static Tier tier(int index) {
        // Clamps the index into the list, so -1 gives the first tier and 9 with six tiers gives
        // the last.
        return LandRaids.config.tiers.get(Math.max(0, Math.min(index, LandRaids.config.tiers.size() - 1)));
    }

    private RaidProgression() {}
}
