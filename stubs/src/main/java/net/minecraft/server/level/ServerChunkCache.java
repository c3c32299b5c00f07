// Stand-in for Minecraft's ServerChunkCache: chunk tickets that keep chunks loaded, and chunks fetched for one tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) { }

    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();
    /** Chunks fetched with getChunk while not loaded; they stay loaded until the next level tick starts. */
    final Set<Long> fetched = new HashSet<>();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    /** Keeps every chunk within distance chunks of pos loaded until the same ticket is removed. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) { tickets.add(new Ticket(type, pos, distance, value)); }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) { tickets.remove(new Ticket(type, pos, distance, value)); }
    /** The chunk when it is loaded, else null (never loads it). */
    public LevelChunk getChunkNow(int x, int z) { return level.hasChunk(x, z) ? level.getChunk(x, z) : null; }

    boolean holds(int x, int z) {
        if (fetched.contains(ChunkPos.asLong(x, z))) return true;
        // A plain square of radius distance; the game spreads tickets through load levels.
        for (Ticket t : tickets) if (Math.max(Math.abs(t.pos.x - x), Math.abs(t.pos.z - z)) <= t.distance) return true;
        return false;
    }
}
