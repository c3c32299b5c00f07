// Stand-in for Minecraft's dedicated server start class: starts in the working directory, ticks 20 times a second, runs console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class Main {
    private Main() { }

    public static void main(String[] args) throws Exception {
        // Command-line arguments are ignored and no eula.txt or server.properties is read, unlike
        // the game's server.
        MinecraftServer server = MinecraftServer.start(Path.of("").toAbsolutePath());
        System.out.println("Done! Stand-in server running in " + server.getServerDirectory() + "; type commands, /stop to save and quit");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (Exception ignored) {
                // console gone: stop below
            }
            lines.add("stop"); // end of input stops the server
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        long nextTick = System.nanoTime();
        while (server.isRunning()) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null && !line.isBlank()) {
                String out = server.runCommand(line);
                if (!out.isEmpty()) System.out.println(out);
            }
            if (server.isRunning() && System.nanoTime() >= nextTick) {
                server.tickServer();
                nextTick = Math.max(nextTick + 50_000_000L, System.nanoTime() - 1_000_000_000L);
            }
        }
        System.exit(0);
    }
}
