// Stand-in for the Hostile Skies mod class: raid ticking and automatic spawns, wheel capture by right-click, /hostileskies.
package dev.thebluetaco.hostileskies;

import com.mojang.brigadier.context.CommandContext;
import dev.eriksonn.aeronautics.AeronauticsBlocks;
import dev.thebluetaco.hostileskies.raid.RaidConfig;
import dev.thebluetaco.hostileskies.raid.RaidManager;
import dev.thebluetaco.hostileskies.raid.RaidSpawnSystem;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class HostileSkies {
    public static final String MOD_ID = "hostile_skies";

    public HostileSkies() {
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, event -> { RaidManager.reset(); RaidSpawnSystem.reset(); RaidConfig.load(); });
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
            RaidManager.tick(event.getServer());
            RaidSpawnSystem.tick(event.getServer());
        });
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, this::onRightClick);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, HostileSkies::registerCommands);
    }

    /** Right-clicking a raid ship's steering wheel captures the ship. */
    public void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getEntity().level();
        if (level.isClientSide() || !level.getBlockState(event.getPos()).is(AeronauticsBlocks.STEERING_WHEEL)) return;
        RaidManager.captureShipAtWheel(event.getPos());
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("hostileskies").requires(source -> source.hasPermission(2))
                .then(Commands.literal("spawn").executes(HostileSkies::spawn))
                .then(Commands.literal("list").executes(context -> {
                    var raids = RaidManager.raids();
                    context.getSource().sendSuccess(() -> Component.literal(raids.isEmpty() ? "No sky raids" : "Sky raids: " + raids), false);
                    return raids.size();
                })));
    }

    private static int spawn(CommandContext<CommandSourceStack> context) {
        int before = RaidManager.raids().size();
        RaidSpawnSystem.attemptSpawn(context.getSource().getServer());
        var started = RaidManager.raids().subList(before, RaidManager.raids().size());
        if (started.isEmpty()) context.getSource().sendFailure(Component.literal("No sky raid could spawn"));
        else context.getSource().sendSuccess(() -> Component.literal("Sky raid spawned: " + started), true);
        return started.size();
    }
}
