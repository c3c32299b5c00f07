// Stand-in for Minecraft's PlayerList: the connected players and the operator names.
package net.minecraft.server.players;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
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

    /** Operators run commands at permission 4, other players at 0. */
    public boolean isOp(String name) { return ops.contains(name.toLowerCase()); }
    public void op(String name) { ops.add(name.toLowerCase()); }
}
