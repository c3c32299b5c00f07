/*
 * Keeps capture cooldowns in a map keyed by owner and then by ship, holding one entry per pair, so
 * a later record or restore replaces the earlier entry. record writes a shared "*" entry plus one
 * entry per player. blocked checks either the shared entry or the players' own entries. snapshot
 * and restore let the map be written out and rebuilt.
 */
package dev.obrifen.gregnautics.gunsnbandits.progression;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CaptureCooldownLedger {
    public record Entry(String owner, String ship, long capturedAt, long ticksPerMonth) {
    }

    private final Map<String, Map<String, Entry>> entries = new HashMap<>();

    public void record(String ship, Collection<UUID> players, long now, long ticksPerMonth) {
        // The "*" owner tracks the global cooldown shared by everyone
        restore(new Entry("*", ship, now, ticksPerMonth));
        for (UUID player : players) {
            restore(new Entry(player.toString(), ship, now, ticksPerMonth));
        }
    }

    /**
     * Rejects a blank owner or ship and a non-positive month length, so a bad entry throws here
     * instead of entering the map.
     */
    public void restore(Entry entry) {
        if (entry.owner().isBlank() || entry.ship().isBlank() || entry.ticksPerMonth() <= 0) {
            throw new IllegalArgumentException("Invalid capture cooldown entry");
        }
        entries.computeIfAbsent(entry.owner(), owner -> new HashMap<>()).put(entry.ship(), entry);
    }

    public List<Entry> snapshot() {
        return entries.values().stream().flatMap(map -> map.values().stream()).toList();
    }

    public boolean blocked(String ship, Collection<UUID> players, boolean global, long now, double months) {
        // A zero or negative month count turns the check off, so nothing is blocked.
        if (months <= 0) return false;
        if (global) return blockedFor("*", ship, now, months);
        return players.stream().anyMatch(id -> blockedFor(id.toString(), ship, now, months));
    }

    private boolean blockedFor(String owner, String ship, long now, double months) {
        Entry entry = entries.getOrDefault(owner, Map.of()).get(ship);
        // The cooldown is months times ticks per month, rounded up. For example, 1.5 months at
        // 720000 ticks gives 1080000, so a capture at tick 100 blocks until now reaches 1080100.
        return entry != null && (double) now - entry.capturedAt() < Math.ceil(months * entry.ticksPerMonth());
    }
}
