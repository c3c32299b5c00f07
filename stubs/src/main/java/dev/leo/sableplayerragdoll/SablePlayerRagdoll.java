// Stand-in for the Sable player ragdoll mod's setup: its part blocks and the rule that ragdolled entities take damage only through the ragdoll pipe.
package dev.leo.sableplayerragdoll;

import dev.leo.sableplayerragdoll.mob.MobRagdollAssembly;
import dev.leo.sableplayerragdoll.mob.block.entity.MobRagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollSessionManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class SablePlayerRagdoll {
    public static final Block MOB_RAGDOLL_PART = BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("sable_player_ragdoll", "mob_ragdoll_part"), new Block() {
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new MobRagdollPartBlockEntity(pos, state); }
    });
    public static final Block PLAYER_RAGDOLL_PART = BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("sable_player_ragdoll", "player_ragdoll_part"), new Block());

    static {
        // Hits on a ragdolled mob or player count only when routed through the ragdoll pipe.
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, event -> {
            boolean mob = MobRagdollAssembly.isRagdolled(event.getEntity().getUUID()) && !MobRagdollAssembly.RAGDOLL_PIPE_ACTIVE.get();
            boolean player = RagdollSessionManager.hasSession(event.getEntity().getUUID()) && !RagdollSessionManager.RAGDOLL_PIPE_ACTIVE.get();
            if (mob || player) event.setCanceled(true);
        });
    }

    private SablePlayerRagdoll() { }
}
