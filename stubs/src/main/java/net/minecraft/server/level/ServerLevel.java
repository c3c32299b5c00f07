// Stand-in for Minecraft's ServerLevel: the one flat overworld the stand-in server ticks.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;

    /** The overworld; its random seed is the system property standin.seed (default 0). */
    public ServerLevel(MinecraftServer server) {
        // The seed comes from a system property here, not from saved world settings.
        super(OVERWORLD, Long.getLong("standin.seed", 0L));
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getServerDirectory().resolve("world").resolve("data"), registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    /** Loaded: near a player, ticketed, or fetched with getChunk since the last tick began. */
    @Override public boolean hasChunk(int x, int z) { return chunkSource.holds(x, z) || super.hasChunk(x, z); }
    /** Fetching a chunk loads it until the next tick begins. */
    @Override public LevelChunk getChunk(int x, int z) {
        if (!hasChunk(x, z)) chunkSource.fetched.add(ChunkPos.asLong(x, z));
        return super.getChunk(x, z);
    }
    @Override public List<ServerPlayer> players() {
        return entities.values().stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e).toList();
    }

    /** One tick: game time, every loaded entity (EntityTickEvent.Pre/Post around it), removals, then PlayerTickEvent.Post per player. */
    public void tick() {
        // Ticks entities only; the game also ticks chunks, block entities and weather.
        chunkSource.fetched.clear();
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (!isActive(entity)) continue;
            Object pre = NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            if (pre instanceof ICancellableEvent c && c.isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.values().removeIf(Entity::isRemoved);
        for (ServerPlayer player : players()) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }
}
