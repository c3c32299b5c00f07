/*
 * Helpers for bullets hitting physics ragdolls. source maps a hit block to the living entity the
 * ragdoll represents. It reads the id from a ragdoll part block entity, or else goes through the
 * sublevel holding the block to its linked root's session. pipe runs a hit with both ragdoll pipe
 * flags set.
 */
package dev.obrifen.gregnautics.gunsnbandits.tacz;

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
        UUID id = null;
        // A part block entity carries the source entity id directly. Any other block is resolved
        // through the sublevel that contains it.
        if (level.getBlockEntity(pos) instanceof MobRagdollPartBlockEntity part) id = part.sourceEntityId();
        else {
            SubLevel ship = Sable.HELPER.getContaining(level, pos);
            UUID root = ship == null ? null : RagdollAssemblyHelper.linkedRoot(ship.getUniqueId());
            // Only a server-side root sublevel gives a session player id.
            if (root != null && SubLevelContainer.getContainer(level).getSubLevel(root) instanceof ServerSubLevel serverRoot)
                id = RagdollSessionManager.getPlayerId(serverRoot);
        }
        // Returns null when no id was found, or when the entity is gone, not living, or dead.
        return id != null && level.getEntity(id) instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    public static void pipe(Runnable hit) {
        // Saves the previous values so a nested call restores the outer state instead of clearing
        // it.
        boolean mobPrevious = MobRagdollAssembly.RAGDOLL_PIPE_ACTIVE.get();
        boolean playerPrevious = RagdollSessionManager.RAGDOLL_PIPE_ACTIVE.get();
        MobRagdollAssembly.RAGDOLL_PIPE_ACTIVE.set(true);
        RagdollSessionManager.RAGDOLL_PIPE_ACTIVE.set(true);
        try {
            hit.run();
        } finally {
            MobRagdollAssembly.RAGDOLL_PIPE_ACTIVE.set(mobPrevious);
            RagdollSessionManager.RAGDOLL_PIPE_ACTIVE.set(playerPrevious);
        }
    }
}
