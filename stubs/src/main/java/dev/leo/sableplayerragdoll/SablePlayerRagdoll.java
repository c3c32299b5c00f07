// Stand-in for the Sable player ragdoll mod's setup: its part blocks, /ragdoll, and the rule that ragdolled entities take damage only through the ragdoll pipe.
package dev.leo.sableplayerragdoll;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.leo.sableplayerragdoll.mob.MobRagdollAssembly;
import dev.leo.sableplayerragdoll.mob.block.entity.MobRagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollSessionManager;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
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
        // /ragdoll <target>: a mob or player goes limp into a ragdoll where it stands, as in play.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> event.getDispatcher().register(Commands.literal("ragdoll")
                .requires(source -> source.hasPermission(2)).then(Commands.argument("target", EntityArgument.entity()).executes(c -> {
                    Entity target = EntityArgument.getEntity(c, "target");
                    ServerSubLevel sub = target instanceof ServerPlayer p ? RagdollSessionManager.startSession(p) : target instanceof Mob m ? MobRagdollAssembly.assemble(m) : null;
                    if (sub == null) throw new CommandSyntaxException("Only mobs and players can be ragdolled");
                    c.getSource().sendSuccess(() -> Component.literal("Ragdolled " + target.getName().getString() + " as sub-level " + sub.getUniqueId()), true);
                    return 1;
                }))));
    }

    private SablePlayerRagdoll() { }
}
