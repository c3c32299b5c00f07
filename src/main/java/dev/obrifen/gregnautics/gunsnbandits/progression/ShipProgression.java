/*
 * Decides whether a ship may raid a group of players, and replays inventory advancement triggers
 * at login. allowed needs a non-empty group, no active capture cooldown, and every player having
 * finished the unlock advancement built from the ship id. hasEligibleShip scans enabled tiers 1 to
 * 4 in the group's dimension and returns true at the first allowed ship.
 */
package dev.obrifen.gregnautics.gunsnbandits.progression;

import dev.obrifen.gregnautics.gunsnbandits.mixin.PlayerGroupAccessor;
import dev.thebluetaco.hostileskies.raid.RaidConfig;
import dev.thebluetaco.hostileskies.ship.ShipRegistry;
import dev.thebluetaco.hostileskies.ship.ShipTemplate;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class ShipProgression {
    public static final ThreadLocal<List<ServerPlayer>> TARGET = new ThreadLocal<>();

    public ShipProgression() {
        NeoForge.EVENT_BUS.addListener(ShipProgression::onLogin);
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Inventory inventory = player.getInventory();
            // Fires INVENTORY_CHANGED for each non-empty slot, so advancements that depend on
            // items already carried can complete at login without the inventory changing.
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (!stack.isEmpty()) CriteriaTriggers.INVENTORY_CHANGED.trigger(player, inventory, stack);
            }
        }
    }

    public static boolean allowed(ShipTemplate ship, List<ServerPlayer> players) {
        if (players.isEmpty()) return false;
        if (ShipCaptureCooldown.blocked(ship.id, players)) return false;
        // parse throws on a malformed id. For example, "mymod:scout" gives the key
        // gregnautics:hostile_skies/unlock_burner/mymod/scout.
        ResourceLocation shipId = ResourceLocation.parse(ship.id);
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("gregnautics",
                "hostile_skies/unlock_burner/" + shipId.getNamespace() + "/" + shipId.getPath());
        for (ServerPlayer player : players) {
            AdvancementHolder advancement = player.getServer().getAdvancements().get(key);
            // A missing advancement counts as locked, so a ship with no unlock advancement is
            // never allowed. One player lacking it blocks the whole group.
            if (advancement == null || !player.getAdvancements().getOrStartProgress(advancement).isDone()) return false;
        }
        return true;
    }

    public static boolean hasEligibleShip(Object groupObject) {
        // groupObject must implement PlayerGroupAccessor, or the cast throws.
        var group = (PlayerGroupAccessor) groupObject;
        for (int tier = 1; tier <= 4; tier++) {
            if (!RaidConfig.isTierEnabled(tier)) continue;
            for (ShipTemplate ship : ShipRegistry.getForTier(tier, group.hsProgression$getLevel().dimension())) {
                if (allowed(ship, group.hsProgression$getPlayers())) return true;
            }
        }
        return false;
    }
}
