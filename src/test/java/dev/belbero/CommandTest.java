/*
 * Checks the replies of the dweller console commands on a fresh server, one test per group.
 * console() returns only the lines logged while its command ran, so each assertion sees one reply.
 * The reload test edits the difficulty JSON in the shared game directory and restores it
 * afterwards.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Status, stats, top, preset and reload, from the console and a player. */
class CommandTest extends GameTestBase {

    @Test
    void statusStatsAndTopAnswer() {
        join("Alex", 0, 64, 0);
        // With no preset chosen and no Dweller spawned, status shows AUTO with every multiplier at
        // x1.00.
        assertEquals("The Dweller is enabled. Dwellers alive: 0. AUTO (hearing x1.00, speed x1.00, spawns x1.00,"
                + " death x1.00, hanging x1.00, imitations x1.00)", console("dweller status"));
        assertEquals("Alex: grabbed 0, escaped 0, killed 0, maimed 0, hung 0, rescued 0, Dwellers slain 0",
                console("dweller stats Alex"));
        assertEquals("No one has met the Dweller yet.", console("dweller top"));
        // "Nobody" never joined, so the stats lookup fails and only the error's wording is
        // matched.
        assertTrue(console("dweller stats Nobody").contains("No player was found"));
    }

    @Test
    void presetIsSetOrListedAndOnlyForOps() {
        assertTrue(console("dweller preset nightmare").startsWith("Preset set. NIGHTMARE (hearing x1.50"));
        assertEquals("Unknown preset. Choose one of: AUTO, CUSTOM, EASY, NORMAL, HARD, NIGHTMARE",
                console("dweller preset foo"));
        ServerPlayer steve = join("Steve", 0, 64, 0);
        steve.runCommand("dweller preset easy");
        // Steve has no operator rights, so the command is rejected and the error goes to his own
        // messages rather than the console.
        assertTrue(text(steve.messages).contains("Incorrect argument for command"));
        assertTrue(console("dweller status").contains("NIGHTMARE"));
    }

    @Test
    void reloadAppliesTheEditedFileAndFallsBackOnABrokenOne() throws Exception {
        Path file = GAME_DIR.resolve("config/belbero-difficulty.json");
        // The file outlives this test because GAME_DIR is kept for the whole JVM, so the finally
        // block writes this text back and reloads.
        String original = Files.readString(file);
        try {
            console("dweller preset hard");
            // The replace only takes effect if the file holds exactly "hearing": 1.25, HARD's
            // value.
            Files.writeString(file, original.replace("\"hearing\": 1.25", "\"hearing\": 2.25"));
            assertTrue(console("dweller reload").startsWith("Difficulty reloaded. HARD (hearing x2.25"));
            Files.writeString(file, "{ \"presets\": { \"hard\": { \"hearing\": 2.0 } } }");
            // Keys missing from the file keep HARD's built-in values, such as speed x1.08.
            assertTrue(console("dweller reload").startsWith("Difficulty reloaded. HARD (hearing x2.00, speed x1.08"));
            Files.writeString(file, "{ broken");
            // JSON that will not parse falls back to the built-in HARD values, so hearing returns
            // to x1.25.
            assertTrue(console("dweller reload").startsWith("Difficulty reloaded. HARD (hearing x1.25"));
        } finally {
            Files.writeString(file, original);
            console("dweller reload");
        }
    }
}
