/*
 * Cross-checks the mod's sources and assets on disk against each other and against the live
 * registries. Translation keys quoted in the Java sources, registry entries, texture paths, model
 * references, blockstates and sound files must all resolve. Gaps are gathered into sorted TreeSets
 * and compared with an empty set, so one failure lists every gap at once. The last test kills
 * players with the mod's damage sources and reads another player's chat for the death messages.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.belbero.registry.ModSounds;
import dev.belbero.util.DwellerDamage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.Test;

/** The resources the code names exist, and the death messages. */
class ResourcesTest extends GameTestBase {
    /**
     * These paths are relative, so they resolve against the working directory, and the tests must
     * run from the project root.
     */
    private static final Path SOURCES = Path.of("src/main/java");
    private static final Path ASSETS = Path.of("src/main/resources/assets/belbero");

    /**
     * Parses a whole file as JSON; getAsJsonObject throws if the top level is not an object.
     */
    private static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Walks every .java file under the source tree and adds capture group 1 of each match. Files
     * are read in walk order and duplicates are kept, so the pattern must have exactly one
     * capturing group. The try-with-resources closes the directory stream.
     */
    private static List<String> literals(Pattern pattern) throws IOException {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(SOURCES)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher m = pattern.matcher(Files.readString(f));
                while (m.find()) {
                    found.add(m.group(1));
                }
            }
        }
        return found;
    }

    @Test
    void everyTranslationKeyOfTheCodeResolves() throws IOException {
        JsonObject lang = json(ASSETS.resolve("lang/en_us.json"));
        Set<String> missing = new TreeSet<>();
        // Matches quoted strings that start with one of five prefixes and a dot and then contain
        // "belbero". A key ending in a dot is a prefix the code completes at runtime, so the
        // switch expands the two known prefixes. For example, "direction.belbero." is checked as
        // "direction.belbero.e" through "direction.belbero.ne". Every other key is checked
        // unchanged through the empty suffix.
        for (String key : literals(Pattern.compile(
                "\"((?:message|command|direction|key|itemGroup)\\.[a-z_.]*belbero[a-z0-9_.]*)\""))) {
            List<String> keys = switch (key) {
                case "message.belbero.whisper." -> List.of("0", "1", "2", "3", "4");
                case "direction.belbero." -> List.of("e", "se", "s", "sw", "w", "nw", "n", "ne");
                default -> List.of("");
            };
            for (String k : keys) {
                if (!lang.has(key + k)) {
                    missing.add(key + k);
                }
            }
        }
        for (var registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.MOB_EFFECT)) {
            // The lang prefix is chosen by reference comparison. Anything that is not the block,
            // item or entity registry falls to "effect", which in this list is only MOB_EFFECT.
            String kind = registry == BuiltInRegistries.BLOCK ? "block" : registry == BuiltInRegistries.ITEM
                    ? "item" : registry == BuiltInRegistries.ENTITY_TYPE ? "entity" : "effect";
            for (Object v : registry) {
                // The list's element type is a wildcard, so the registry is cast to
                // Registry<Object> to pass getKey a plain Object.
                var id = ((net.minecraft.core.Registry<Object>) (Object) registry).getKey(v);
                // An item with no item.* key still passes if a block.* key with the same path
                // exists, which covers block items that take the block's name.
                if (id.getNamespace().equals("belbero") && !lang.has(kind + ".belbero." + id.getPath())
                        && !(kind.equals("item") && lang.has("block.belbero." + id.getPath()))) {
                    missing.add(kind + ".belbero." + id.getPath());
                }
            }
        }
        assertEquals(Set.of(), missing);
    }

    @Test
    void texturesModelsAndSoundsNamedExist() throws IOException {
        Set<String> missing = new TreeSet<>();
        // Texture paths quoted in the sources resolve under the assets root, for example
        // "textures/entity/x.png" resolves to assets/belbero/textures/entity/x.png.
        for (String path : literals(Pattern.compile("\"(textures/[a-z_/]+\\.png)\""))) {
            if (!Files.exists(ASSETS.resolve(path))) {
                missing.add(path);
            }
        }
        // Captures references such as "belbero:block/salt_line" as "block/salt_line".
        Pattern ref = Pattern.compile("\"belbero:((?:block|item)/[a-z_]+)\"");
        try (Stream<Path> files = Stream.concat(Files.walk(ASSETS.resolve("blockstates")),
                Files.walk(ASSETS.resolve("models")))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                boolean states = f.toString().contains("blockstates");
                Matcher m = ref.matcher(Files.readString(f));
                while (m.find()) {
                    Path model = ASSETS.resolve("models/" + m.group(1) + ".json");
                    Path texture = ASSETS.resolve("textures/" + m.group(1) + ".png");
                    // A blockstate reference must name an existing model. A model file's reference
                    // may name either a model or a texture. So "belbero:item/bandage" inside a
                    // model passes if either models/item/bandage.json or textures/item/bandage.png
                    // exists.
                    if (!Files.exists(model) && (states || !Files.exists(texture))) {
                        missing.add(f.getFileName() + " -> " + m.group(1));
                    }
                }
            }
        }
        // These are the seven block ids, matching the seven blocks the load test counts.
        for (String block : List.of("blood", "claw_marks", "footprint", "salt_line", "decoy_speaker",
                "ward_totem", "bear_trap")) {
            if (!Files.exists(ASSETS.resolve("blockstates/" + block + ".json"))) {
                missing.add("blockstates/" + block);
            }
        }
        JsonObject sounds = json(ASSETS.resolve("sounds.json"));
        // Every sound event in ModSounds needs an entry in sounds.json keyed by its path. Each
        // sound listed there, whether a plain string or an object with a name, needs an .ogg under
        // sounds/ once the "belbero:" prefix is dropped.
        for (DeferredHolder<?, ?> sound : ModSounds.SOUNDS.getEntries()) {
            JsonObject event = sounds.getAsJsonObject(sound.getId().getPath());
            if (event == null) {
                missing.add("sounds.json: " + sound.getId());
                continue;
            }
            for (JsonElement file : event.getAsJsonArray("sounds")) {
                String name = file.isJsonObject() ? file.getAsJsonObject().get("name").getAsString()
                        : file.getAsString();
                if (!Files.exists(ASSETS.resolve("sounds/" + name.replace("belbero:", "") + ".ogg"))) {
                    missing.add("sound file " + name);
                }
            }
        }
        // sounds.json must hold 27 events, the same number of sound events the load test expects
        // to be registered.
        assertEquals(27, sounds.size());
        assertEquals(Set.of(), missing);
        assertTrue(ModLoader.MODS.stream().anyMatch(m -> m.getModId().equals("belbero")));
    }

    @Test
    void dyingByEachOfTheModsDamageTypesBroadcastsItsMessage() {
        ServerPlayer witness = join("Witness", 0, 64, 0);
        // Map.of has no fixed iteration order, which does not matter here. Each check searches all
        // the witness's messages so far for its own text.
        Map<String, DamageSource> deaths = Map.of(
                "Alex bled out", DwellerDamage.bledOut(level),
                "Sam was left hanging in the dark", DwellerDamage.hanged(level));
        for (Map.Entry<String, DamageSource> e : deaths.entrySet()) {
            // The victim's name is the first word of the message, for example "Alex" from "Alex
            // bled out".
            ServerPlayer victim = join(e.getKey().split(" ")[0], 5, 64, 0);
            // 1000 damage kills outright in one hit, so the death message is broadcast straight
            // away.
            victim.hurt(e.getValue(), 1000);
            assertTrue(text(witness.messages).contains(e.getKey()), e.getKey());
        }
        ServerPlayer eaten = join("Kim", 5, 64, 0);
        // devoured takes the attacking entity, whose name appears in the message. create builds
        // the Dweller without adding it to the level.
        var dweller = dev.belbero.registry.ModEntities.DWELLER.get().create(level);
        eaten.hurt(DwellerDamage.devoured(level, dweller), 1000);
        assertTrue(text(witness.messages).contains("Kim was devoured by Hollow Dweller"), text(witness.messages));
    }
}
