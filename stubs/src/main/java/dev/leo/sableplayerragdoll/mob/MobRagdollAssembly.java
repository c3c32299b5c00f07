// Stand-in for the ragdoll mod's mob ragdoll assembly: turns a mob into a two-block ragdoll sub-level and hides the mob.
package dev.leo.sableplayerragdoll.mob;

import dev.leo.sableplayerragdoll.SablePlayerRagdoll;
import dev.leo.sableplayerragdoll.mob.block.entity.MobRagdollPartBlockEntity;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class MobRagdollAssembly {
    /** True while a hit is being piped from a ragdoll block to its mob. */
    public static final ThreadLocal<Boolean> RAGDOLL_PIPE_ACTIVE = ThreadLocal.withInitial(() -> false);
    private static final Map<UUID, ServerSubLevel> RAGDOLLS = new ConcurrentHashMap<>();

    private MobRagdollAssembly() { }

    /** Builds the ragdoll where the mob stands; the mob turns invisible and stops its AI. */
    public static ServerSubLevel assemble(Mob mob) {
        ServerSubLevel sub = SubLevelContainer.getContainer(mob.level()).allocateSubLevel();
        BlockPos body = sub.getPlot().getOrigin();
        for (BlockPos pos : new BlockPos[]{body, body.above()}) {
            sub.getPlot().setBlock(pos, SablePlayerRagdoll.MOB_RAGDOLL_PART.defaultBlockState());
            if (mob.level().getBlockEntity(pos) instanceof MobRagdollPartBlockEntity part) part.setSourceEntityId(mob.getUUID());
        }
        sub.setPose(new Pose3d(JOMLConversion.toJOML(mob.position()), new Quaterniond(), new Vector3d(body.getX() + 0.5, body.getY(), body.getZ() + 0.5)));
        mob.setInvisible(true);
        mob.setNoAi(true);
        RAGDOLLS.put(mob.getUUID(), sub);
        return sub;
    }

    public static boolean isRagdolled(UUID mob) { return RAGDOLLS.containsKey(mob); }
}
