/*
 * Keeps a table from preset name to six multipliers, seeded with four built-in presets, and works
 * out which entry applies to a level. A non-empty session override wins over the configured name.
 * CUSTOM yields all ones, AUTO follows the world difficulty, and unknown names also give all ones.
 * load resets the table to the defaults, then either writes them out as JSON on first run or
 * merges the file over them key by key. Any read or parse failure logs a warning and restores the
 * defaults. PRESETS is a plain static map shared by every caller, while override is volatile.
 */
package dev.belbero.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.belbero.DwellerConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Difficulty presets: sets of multipliers for the Dweller's hearing, speed, spawns,
 * kill weight, hanging chance and imitation chance, loaded from a JSON file in the
 * config directory.
 */
public final class DifficultyScaling {

    /**
     * The component names match the JSON keys that load reads and writes.
     */
    public record Mult(double hearing, double speed, double spawn, double kill,
                       double hang, double mimic) {
        public static final Mult ONE = new Mult(1, 1, 1, 1, 1, 1);
    }

    private static final Map<String, Mult> PRESETS = new LinkedHashMap<>();
    /**
     * The empty string means no override is set; setOverride maps null to it.
     */
    private static volatile String override = "";

    static {
        defaults();
    }

    private static void defaults() {
        // Clearing first drops presets added by an earlier file, so each load starts from exactly
        // these four. Insertion order sets the order in which presets are written to the file.
        PRESETS.clear();
        PRESETS.put("EASY", new Mult(0.70, 0.85, 0.60, 0.40, 0.50, 0.60));
        PRESETS.put("NORMAL", Mult.ONE);
        PRESETS.put("HARD", new Mult(1.25, 1.08, 1.40, 1.50, 1.50, 1.40));
        PRESETS.put("NIGHTMARE", new Mult(1.50, 1.15, 2.00, 2.50, 2.50, 2.00));
    }

    /** Session override that takes precedence over the configured preset; null clears it. */
    public static void setOverride(String preset) {
        override = preset == null ? "" : preset;
    }

    public static String getOverride() {
        return override;
    }

    /** Multipliers in force for this world (override, else config; AUTO follows the world difficulty). */
    public static Mult of(Level level) {
        // Lookup is exact and case-sensitive, and file keys are stored uppercased, so an override
        // such as "hard" misses and yields Mult.ONE.
        String name = !override.isEmpty() ? override : DwellerConfig.DIFFICULTY_PRESET.get();
        if ("CUSTOM".equals(name)) return Mult.ONE;
        if ("AUTO".equals(name)) {
            name = switch (level.getDifficulty()) {
                // PEACEFUL has no preset of its own and borrows EASY's multipliers.
                case PEACEFUL, EASY -> "EASY";
                case NORMAL -> "NORMAL";
                case HARD -> "HARD";
            };
        }
        // Names that are neither built in nor loaded from the file fall back to all ones.
        return PRESETS.getOrDefault(name, Mult.ONE);
    }

    /** Human-readable summary of the active preset and its multipliers. */
    public static String describe(Level level) {
        // Shows the raw name, so AUTO on a Hard world reads "AUTO (hearing x1.25, ...)".
        String name = !override.isEmpty() ? override : DwellerConfig.DIFFICULTY_PRESET.get();
        Mult m = of(level);
        return name + String.format(Locale.ROOT,
                " (hearing x%.2f, speed x%.2f, spawns x%.2f, death x%.2f, hanging x%.2f, imitations x%.2f)",
                m.hearing(), m.speed(), m.spawn(), m.kill(), m.hang(), m.mimic());
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("belbero-difficulty.json");
    }

    /** Create the file on first run; afterwards honour the user's hand-edits. */
    public static void load() {
        // Resetting first means file entries overlay fresh defaults, never values left over from
        // an earlier load.
        defaults();
        Path p = file();
        try {
            if (!Files.exists(p)) {
                JsonObject root = new JsonObject();
                root.addProperty("_about",
                        "Multipliers per difficulty preset. hearing: how far it hears; "
                        + "speed: hunting/carrying speed; spawn: natural appearances; "
                        + "kill: weight of dying in a meal; hang: chance of the hanging "
                        + "ending; mimic: chance of imitations. "
                        + "Pick the preset with [difficulty] preset in belbero-common.toml, "
                        + "then /dweller reload.");
                JsonObject presets = new JsonObject();
                for (Map.Entry<String, Mult> e : PRESETS.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("hearing", e.getValue().hearing());
                    o.addProperty("speed", e.getValue().speed());
                    o.addProperty("spawn", e.getValue().spawn());
                    o.addProperty("kill", e.getValue().kill());
                    o.addProperty("hang", e.getValue().hang());
                    o.addProperty("mimic", e.getValue().mimic());
                    presets.add(e.getKey(), o);
                }
                root.add("presets", presets);
                Files.writeString(p, GSON.toJson(root));
                // The file just written holds the defaults already in memory, so there is nothing
                // to merge.
                return;
            }
            // An empty file parses to null, and a missing "presets" object also gives null. The
            // resulting NullPointerException is caught below, as is a non-numeric value's parse
            // error.
            JsonObject root = GSON.fromJson(Files.readString(p), JsonObject.class);
            JsonObject presets = root.getAsJsonObject("presets");
            for (Map.Entry<String, JsonElement> e : presets.entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                // Missing keys fall back to the built-in value of the same preset. For example,
                // "hard": {"speed": 1.2} gives HARD the values 1.25, 1.2, 1.40, 1.50, 1.50 and
                // 1.40. A new name takes 1 for any key it omits.
                Mult d = PRESETS.getOrDefault(e.getKey().toUpperCase(Locale.ROOT), Mult.ONE);
                PRESETS.put(e.getKey().toUpperCase(Locale.ROOT), new Mult(
                        num(o, "hearing", d.hearing()), num(o, "speed", d.speed()),
                        num(o, "spawn", d.spawn()), num(o, "kill", d.kill()),
                        num(o, "hang", d.hang()), num(o, "mimic", d.mimic())));
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("could not read {}: using the default difficulty multipliers", p, e);
            // Also discards presets already merged before the failure, leaving only the built-ins.
            defaults();
        }
    }

    private static double num(JsonObject o, String key, double fallback) {
        return o.has(key) ? o.get(key).getAsDouble() : fallback;
    }

    /**
     * Assigned after the static block in textual order, so code run from that block must not use
     * LOGGER or GSON.
     */
    private static final Logger LOGGER =
            LogManager.getLogger("belbero/difficulty");
    private static final Gson GSON =
            new GsonBuilder().setPrettyPrinting().create();

    private DifficultyScaling() {}
}
