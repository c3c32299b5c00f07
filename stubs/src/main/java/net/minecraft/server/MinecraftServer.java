// Stand-in for Minecraft's dedicated server: lifecycle, ticking, console commands, saved data.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    /** Where the console stands and players join by default: on the grass of the flat world at 0, 0. */
    private static final Vec3 SPAWN = new Vec3(0.5, 64, 0.5);
    private final Path directory;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private ServerLevel overworld;
    private volatile boolean running;
    private int tickCount;

    /** directory: the game directory (config/, world/ and kubejs/ live there). */
    public MinecraftServer(Path directory) {
        this.directory = directory.toAbsolutePath().normalize();
        FMLPaths.loadAbsolutePaths(this.directory);
    }

    /** Creates and starts a server in the directory. */
    public static MinecraftServer start(Path directory) {
        MinecraftServer server = new MinecraftServer(directory);
        server.start();
        return server;
    }

    /** Constructs the mods (once per JVM), creates the overworld and posts the start events. */
    public void start() {
        FMLPaths.loadAbsolutePaths(directory);
        ModLoader.constructMods();
        ModLoader.initStandIns();
        overworld = new ServerLevel(this);
        advancements.load(directory);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
    }

    /** One server tick: the level (entities, players), then ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        overworld.tick();
        // NeoForge also posts ServerTickEvent.Pre before the tick; this stub posts only Post.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Runs a command line as the console (permission 4); returns the feedback lines it produced. */
    public String runCommand(String line) {
        StringBuilder out = new StringBuilder();
        commands.performPrefixedCommand(new CommandSourceStack(this, overworld, SPAWN, null, 4, "Server",
                text -> out.append(out.isEmpty() ? "" : "\n").append(text)), line);
        return out.toString();
    }

    /** Saves the players (world/playerdata) and the saved data (world/data) and stops; the JVM keeps running (Main exits after). */
    public void stop() {
        if (!running) return;
        running = false;
        playerList.saveAll(directory.resolve("world").resolve("playerdata"));
        overworld.getDataStorage().save();
    }

    public boolean isRunning() { return running; }
    public int getTickCount() { return tickCount; }
    public Path getServerDirectory() { return directory; }
    public ServerLevel overworld() { return overworld; }
    /**
     * Only the overworld exists here; the real server also holds the Nether and End.
     */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return overworld.dimension().equals(dimension) ? overworld : null; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    /**
     * Always empty here, unlike the real server's loaded registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
}
