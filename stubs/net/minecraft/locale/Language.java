// Stand-in for Minecraft's Language: the en_us table, every assets/<ns>/lang/en_us.json on the class path
// over the few vanilla lines the stand-in itself says.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.Bootstrap;

public class Language {
    private static final String[] VANILLA = {
        "command.unknown.command", "Unknown or incomplete command, see below for error",
        "command.unknown.argument", "Incorrect argument for command",
        "command.context.here", "<--[HERE]",
        "command.failed", "An unexpected error occurred trying to execute that command",
        "argument.entity.notfound.player", "No player was found",
        "permissions.requires.player", "A player is required to run this command here",
        "argument.entity.invalid", "Invalid name or UUID",
        "chat.type.text", "<%s> %s",
        "multiplayer.player.joined", "%s joined the game",
        "multiplayer.player.left", "%s left the game",
        "death.attack.generic", "%1$s died",
        "death.attack.generic.player", "%1$s died because of %2$s",
        "death.attack.genericKill", "%1$s was killed",
        "death.attack.player", "%1$s was slain by %2$s",
        "death.attack.mob", "%1$s was slain by %2$s",
    };
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    private Language() {
        for (int i = 0; i < VANILLA.length; i += 2) {
            table.put(VANILLA[i], VANILLA[i + 1]);
        }
        try {
            for (URL url : Bootstrap.findResources("assets", "assets/[^/]+/lang/en_us\\.json").values()) {
                read(url.openStream());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the en_us language files", e);
        }
    }

    private void read(InputStream in) throws IOException {
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                // Values are stored as written, while Minecraft's loader rewrites %d and %f format
                // codes to %s.
                table.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }
}
