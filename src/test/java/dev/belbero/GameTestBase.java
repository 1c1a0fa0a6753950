package dev.belbero;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Test support: the stand-in loader loads the mod (once per test JVM, into a game directory
 * of its own), and each test gets a new server with an empty world.
 */
public abstract class GameTestBase {
    /**
     * The process id keeps test JVMs that run side by side from sharing one game directory.
     */
    protected static final Path GAME_DIR =
            Path.of("target", "game-" + ProcessHandle.current().pid()).toAbsolutePath();

    static {
        // Runs once, when the class loads, so a directory left by an earlier run under the same
        // pid does not leak into this one.
        delete(GAME_DIR);
    }

    protected MinecraftServer server;
    protected ServerLevel level;

    /** The side the test JVM loads the mod on. */
    protected Dist dist() {
        return Dist.DEDICATED_SERVER;
    }

    @BeforeEach
    void startServer() {
        // Only the world is wiped before each test; the rest of the game directory stays for the
        // whole JVM.
        delete(GAME_DIR.resolve("world"));
        ModLoader.load(dist(), GAME_DIR);
        server = MinecraftServer.start(GAME_DIR);
        level = server.overworld();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Stops the server and starts it again on the same world, configs re-read. */
    protected void restart() {
        // Unlike startServer, the world folder is kept, so saved state must come back from disk.
        server.stop();
        ModLoader.load(dist(), GAME_DIR);
        server = MinecraftServer.start(GAME_DIR);
        level = server.overworld();
    }

    protected void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) {
            // betweenClosed hands out one mutable position that it keeps moving, hence
            // immutable(). Flag 3 updates neighbours and clients.
            level.setBlock(p.immutable(), state, 3);
        }
    }

    protected ServerPlayer join(String name, double x, double y, double z) {
        return server.login(name, level, x, y, z);
    }

    /** Runs a console command and gives what the console was told. */
    protected String console(String command) {
        // Only lines logged after this point belong to the command. A command that logs nothing
        // gives "".
        int from = server.consoleLog.size();
        server.runCommand(command);
        return String.join("\n", server.consoleLog.subList(from, server.consoleLog.size()));
    }

    protected static String text(List<Component> shown) {
        return shown.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    protected static void delete(Path dir) {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order deletes children before their directory, since Files.delete fails on a
            // directory that is not empty.
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
