/*
 * Connects capture events and cooldown checks to the saved ledger, reading the cooldown length and
 * global mode from the mod config. captured stores the targeted players, plus the player held in
 * CAPTURING on the current thread, and then marks the saved data dirty. blocked checks a group
 * against the same ledger. Both methods read time from the same clock.
 */
package dev.obrifen.gregnautics.gunsnbandits.progression;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.dries007.tfc.util.calendar.Calendars;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;

public final class ShipCaptureCooldown {
    /**
     * Read by captured. When it is empty on this thread, only the targeted players are recorded.
     */
    public static final ThreadLocal<ServerPlayer> CAPTURING = new ThreadLocal<>();

    /**
     * With TFC loaded, time comes from its server calendar. Otherwise it comes from overworld game
     * time, and month lengths below use the same scale.
     */
    private static long now(ServerLevel level) {
        return ModList.get().isLoaded("tfc") ? Calendars.SERVER.getCalendarTicks() :
                level.getServer().overworld().getGameTime();
    }

    public static void captured(ServerLevel level, String ship, List<UUID> targetedPlayers) {
        if (GunsNBandits.config.shipCaptureCooldownMonths <= 0) return;
        // The set drops duplicate UUIDs, including an actor who is also targeted.
        HashSet<UUID> players = new HashSet<>(targetedPlayers);
        ServerPlayer actor = CAPTURING.get();
        if (actor != null) players.add(actor.getUUID());
        // Without TFC, a month is 30 days of 24000 ticks, which is 720000 ticks.
        long month = ModList.get().isLoaded("tfc") ? Calendars.SERVER.getCalendarTicksInMonth() : 24000L * 30;
        ShipCaptureData data = ShipCaptureData.get(level.getServer());
        data.ledger.record(ship, players, now(level), month);
        // Marks the data dirty so the new entries are written on the next save.
        data.setDirty();
        GunsNBandits.LOG.info("Captured {}: {} calendar months cooldown, {} player(s), global={}", ship,
                GunsNBandits.config.shipCaptureCooldownMonths, players.size(), GunsNBandits.config.shipCaptureCooldownGlobal);
    }

    public static boolean blocked(String ship, List<ServerPlayer> players) {
        if (players.isEmpty() || GunsNBandits.config.shipCaptureCooldownMonths <= 0) return false;
        // The first player's level supplies both the server and the clock for the whole group.
        ServerLevel level = players.getFirst().serverLevel();
        return ShipCaptureData.get(level.getServer()).ledger.blocked(ship,
                players.stream().map(Entity::getUUID).toList(),
                GunsNBandits.config.shipCaptureCooldownGlobal, now(level), GunsNBandits.config.shipCaptureCooldownMonths);
    }
}
