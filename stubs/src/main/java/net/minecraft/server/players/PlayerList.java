// Stand-in for Minecraft's PlayerList: the connected players and the operator names.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();

    public List<ServerPlayer> getPlayers() { return players; }
    public void placeNewPlayer(ServerPlayer player) { players.add(player); }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Writes each connected player's data as NBT text to dir/<uuid>.dat (the world's playerdata). */
    public void saveAll(Path dir) {
        for (ServerPlayer player : players) try {
            Files.createDirectories(dir);
            // SNBT text here; the game writes playerdata as gzip-compressed binary NBT.
            Files.writeString(dir.resolve(player.getUUID() + ".dat"), player.saveWithoutId(new CompoundTag()).toString());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player " + player.getScoreboardName(), e);
        }
    }

    /** Gives a returning player what was saved for them, if anything. */
    public void load(ServerPlayer player, Path dir) throws IOException {
        Path file = dir.resolve(player.getUUID() + ".dat");
        if (Files.exists(file)) player.load(TagParser.parseTag(Files.readString(file)));
    }

    /** Operators run commands at permission 4, other players at 0. */
    public boolean isOp(String name) { return ops.contains(name.toLowerCase()); }
    public void op(String name) { ops.add(name.toLowerCase()); }
}
