// Stand-in for Minecraft's dedicated server start: loads the mod, starts a server in the game directory (the
// working directory or the first argument), ticks 20 times a second and runs each console line as a command.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "").toAbsolutePath();
        ModLoader.load(Dist.DEDICATED_SERVER, gameDir);
        for (ModContainer mod : ModLoader.MODS) {
            System.out.println("Loaded mod " + mod.getModId());
        }
        MinecraftServer server = MinecraftServer.start(gameDir);
        System.out.println("Server started in " + gameDir + "; type a command (e.g. dweller status), or stop");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                // the console is gone: stop as at the end of input
            }
            lines.add("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();

        long next = System.nanoTime();
        while (true) {
            String line = lines.poll();
            if (line == null) {
                server.tick();
                next = Math.max(next + 50_000_000L, System.nanoTime() - 50_000_000L);
                TimeUnit.NANOSECONDS.sleep(Math.max(0, next - System.nanoTime()));
            } else if (line.trim().equals("stop") || line.trim().equals("/stop")) {
                break;
            } else if (!line.isBlank()) {
                server.runCommand(line.trim());
            }
        }
        System.out.println("Stopping the server");
        server.stop();
    }
}
