// Stand-in for brigadier's CommandDispatcher: the command tree; parses a line against it and runs the command.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    /** The built-in errors; the game puts its translated texts here (the real ones sit in BUILT_IN_EXCEPTIONS). */
    public static SimpleCommandExceptionType unknownCommand = new SimpleCommandExceptionType(() -> "Unknown command");
    public static SimpleCommandExceptionType unknownArgument =
            new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses the line (no leading slash) and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> node = walk(reader, source, args, false);
        if (node.getCommand() == null) {
            throw unknownCommand.createWithContext(reader);
        }
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Follows the line through the nodes the source may use, literals first; {@code partial} stops at the last word. */
    private CommandNode<S> walk(StringReader reader, S source, Map<String, Object> args, boolean partial)
            throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (reader.canRead() && !(partial && reader.getString().indexOf(' ', reader.getCursor()) < 0)) {
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (int pass = 0; pass < 2 && next == null; pass++) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.isLiteral() != (pass == 0) || !child.canUse(source)) {
                        continue;
                    }
                    reader.setCursor(start);
                    try {
                        child.parse(reader, args);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw unknownArgument.createWithContext(reader);
                        }
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        error = pass == 1 ? e : null;
                    }
                }
            }
            if (next == null) {
                reader.setCursor(start);
                throw error != null ? error : (node == root ? unknownCommand : unknownArgument).createWithContext(reader);
            }
            node = next;
            if (reader.canRead()) {
                reader.skip();
            }
        }
        return node;
    }

    /** host-side: what the game offers to complete the last word of a partly typed line. */
    public List<String> suggest(String input, S source) {
        List<String> out = new ArrayList<>();
        Map<String, Object> args = new HashMap<>();
        StringReader reader = new StringReader(input);
        try {
            CommandNode<S> node = walk(reader, source, args, true);
            for (CommandNode<S> child : node.getChildren()) {
                if (child.canUse(source)) {
                    out.addAll(child.listSuggestions(new CommandContext<>(source, input, args),
                            new SuggestionsBuilder(input, reader.getCursor())).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            // nothing to offer after a word that does not parse
        }
        return out;
    }
}
