// Stand-in for Minecraft's SharedSuggestionProvider: only the helper that offers fixed words.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> words, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String w : words) {
            // Prefix match only; Minecraft also matches just after an underscore.
            if (w.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(w);
            }
        }
        return builder.buildFuture();
    }
}
