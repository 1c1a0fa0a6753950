/*
 * Checks that loading the mod puts the expected number of its own entries into the game registries
 * and writes both config files. It then checks that an edited config value survives a restart
 * while an out-of-range one is reset. Both tests share the game directory and server from
 * GameTestBase. The second test rewrites the common TOML and then restores it in a finally block,
 * followed by another restart, so later tests read the original file.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belbero.registry.ModCreativeTabs;
import dev.belbero.registry.ModEntities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.StreamSupport;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** Load and config, through the stand-in loader. */
class LoadTest extends GameTestBase {

    /**
     * Streams sequentially over every value in the registry, looks up each value's key, and counts
     * those in the "belbero" namespace. Each expected count below depends on it, so adding or
     * removing a registration changes that number.
     */
    private static <T> long ours(Registry<T> registry) {
        return StreamSupport.stream(registry.spliterator(), false)
                .filter(v -> registry.getKey(v).getNamespace().equals("belbero")).count();
    }

    @Test
    void loaderRegistersEverythingAndWritesTheConfigs() throws Exception {
        assertEquals(7, ours(BuiltInRegistries.BLOCK));
        assertEquals(11, ours(BuiltInRegistries.ITEM));
        assertEquals(5, ours(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(5, ours(BuiltInRegistries.MOB_EFFECT));
        assertEquals(27, ours(BuiltInRegistries.SOUND_EVENT));
        assertEquals(1, ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        // The creative tab's eleven display stacks match the eleven registered items counted just
        // above.
        assertEquals(11, ModCreativeTabs.MAIN.get().getDisplayItems().size());
        // A default attribute supplier must be registered for the Dweller's entity type.
        assertNotNull(DefaultAttributes.SUPPLIERS.get(ModEntities.DWELLER.get()));
        // Counts only the client-to-server payload ids in the mod's namespace; three are expected.
        assertEquals(3, PayloadRegistrar.TO_SERVER.keySet().stream()
                .filter(id -> id.getNamespace().equals("belbero")).count());
        // The reply is only checked for not containing "Unknown", which is taken to mean the
        // dweller command was registered.
        assertFalse(console("dweller status").contains("Unknown"));

        // Each of the thirteen section headers must appear in brackets, and one option comment is
        // matched word for word, so renaming a section or rewording that comment fails this test.
        String toml = Files.readString(GAME_DIR.resolve("config/belbero-common.toml"));
        for (String section : new String[] {"spawning", "senses", "grab", "outcomes", "wounds", "haunts",
                "hanging", "difficulty", "gear", "signs", "lights", "mimic", "voicechat"}) {
            assertTrue(toml.contains("[" + section + "]"), section);
        }
        assertTrue(toml.contains("#Max Dwellers alive in a dimension."));
        String json = Files.readString(GAME_DIR.resolve("config/belbero-difficulty.json"));
        // Each of the four preset names must appear as a quoted JSON string.
        for (String preset : new String[] {"EASY", "NORMAL", "HARD", "NIGHTMARE"}) {
            assertTrue(json.contains("\"" + preset + "\""), preset);
        }
    }

    @Test
    void editedConfigIsInForceAfterRestartAndOutOfRangeIsPutBack() throws Exception {
        Path file = GAME_DIR.resolve("config/belbero-common.toml");
        // The unedited text is kept so the finally block can write it back even when an assertion
        // fails.
        String original = Files.readString(file);
        try {
            // replaceFirst takes a regex. The trailing newline after 0.1 stops the pattern from
            // also matching a longer value such as 0.15.
            Files.writeString(file, original
                    .replaceFirst("checkIntervalSeconds = 30", "checkIntervalSeconds = 45")
                    .replaceFirst("chancePerCheck = 0.1\n", "chancePerCheck = 7.5\n"));
            restart();
            // The in-range edit from 30 to 45 takes effect, but the out-of-range 7.5 falls back to
            // 0.1, and the file itself is rewritten without it.
            assertEquals(45, DwellerConfig.SPAWN_CHECK_SECONDS.get());
            assertEquals(0.1, DwellerConfig.SPAWN_CHANCE.get(), 1e-9);
            String corrected = Files.readString(file);
            assertTrue(corrected.contains("checkIntervalSeconds = 45"));
            assertFalse(corrected.contains("7.5"));
        } finally {
            Files.writeString(file, original);
            // A second restart reloads the restored file, so tests after this one start from the
            // original values.
            restart();
        }
    }
}
