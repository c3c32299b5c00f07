/*
 * Maps a block belonging to a ragdoll back to the living entity it represents, and runs a hit with
 * both ragdoll pipe flags raised. Mob ragdoll parts name their source directly; player ragdolls
 * are resolved through the root sub-level linked to the hit part and that session's player.
 */
package dev.obrifen.hsgcompat.tacz;

import dev.leo.sableplayerragdoll.mob.MobRagdollAssembly;
import dev.leo.sableplayerragdoll.mob.block.entity.MobRagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;
import dev.leo.sableplayerragdoll.physics.RagdollSessionManager;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public final class RagdollBulletHit {
    public static LivingEntity source(ServerLevel level, BlockPos pos) {
        UUID sourceId = null;
        if (level.getBlockEntity(pos) instanceof MobRagdollPartBlockEntity part) {
            sourceId = part.sourceEntityId();
        } else {
            // Player ragdolls: find the root sub-level of the hit part and its session owner
            SubLevel ship = Sable.HELPER.getContaining(level, pos);
            // Each lookup yields null when the previous step failed, so a broken chain ends with
            // no source id.
            UUID rootId = ship == null ? null : RagdollAssemblyHelper.linkedRoot(ship.getUniqueId());
            SubLevel root = rootId == null ? null : SubLevelContainer.getContainer(level).getSubLevel(rootId);
            if (root instanceof ServerSubLevel server) {
                sourceId = RagdollSessionManager.getPlayerId(server);
            }
        }
        // Returns null unless the id resolves to a living entity that is still alive.
        return sourceId != null && level.getEntity(sourceId) instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    public static void pipe(Runnable hit) {
        // Earlier flag values are saved and restored in finally, so nested calls keep the outer
        // state and an exception from the hit still resets both flags.
        boolean mobPipe = MobRagdollAssembly.RAGDOLL_PIPE_ACTIVE.get();
        boolean playerPipe = RagdollSessionManager.RAGDOLL_PIPE_ACTIVE.get();
        MobRagdollAssembly.RAGDOLL_PIPE_ACTIVE.set(true);
        RagdollSessionManager.RAGDOLL_PIPE_ACTIVE.set(true);
        try {
            hit.run();
        } finally {
            MobRagdollAssembly.RAGDOLL_PIPE_ACTIVE.set(mobPipe);
            RagdollSessionManager.RAGDOLL_PIPE_ACTIVE.set(playerPipe);
        }
    }
}
