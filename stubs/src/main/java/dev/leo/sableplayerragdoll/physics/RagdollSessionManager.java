// Stand-in for the ragdoll mod's player sessions: a player's ragdoll is a root sub-level (torso) plus a linked head sub-level.
package dev.leo.sableplayerragdoll.physics;

import dev.leo.sableplayerragdoll.SablePlayerRagdoll;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class RagdollSessionManager {
    /** True while a hit is being piped from a ragdoll block to its player. */
    public static final ThreadLocal<Boolean> RAGDOLL_PIPE_ACTIVE = ThreadLocal.withInitial(() -> false);
    private static final Map<UUID, UUID> PLAYER_BY_ROOT = new ConcurrentHashMap<>();

    private RagdollSessionManager() { }

    /** Ragdolls the player where it stands and returns the root sub-level. */
    public static ServerSubLevel startSession(ServerPlayer player) {
        SubLevelContainer container = SubLevelContainer.getContainer(player.level());
        ServerSubLevel root = part(container, player.position());
        ServerSubLevel head = part(container, player.position().add(0, 1, 0));
        RagdollAssemblyHelper.link(root.getUniqueId(), root.getUniqueId());
        RagdollAssemblyHelper.link(head.getUniqueId(), root.getUniqueId());
        PLAYER_BY_ROOT.put(root.getUniqueId(), player.getUUID());
        return root;
    }

    private static ServerSubLevel part(SubLevelContainer container, Vec3 at) {
        ServerSubLevel sub = container.allocateSubLevel();
        BlockPos pos = sub.getPlot().getOrigin();
        sub.getPlot().setBlock(pos, SablePlayerRagdoll.PLAYER_RAGDOLL_PART.defaultBlockState());
        sub.setPose(new Pose3d(JOMLConversion.toJOML(at), new Quaterniond(), new Vector3d(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5)));
        return sub;
    }

    public static UUID getPlayerId(ServerSubLevel root) { return PLAYER_BY_ROOT.get(root.getUniqueId()); }
    public static boolean hasSession(UUID player) { return PLAYER_BY_ROOT.containsValue(player); }
}
