// Stand-in for Minecraft's EntityArgument: only player(), a player's name or @s (the source).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The parsed value is the selector text; the real one parses to an EntitySelector. */
public class EntityArgument implements ArgumentType<String> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));
    public static final SimpleCommandExceptionType ERROR_INVALID =
            new SimpleCommandExceptionType(Component.translatable("argument.entity.invalid"));

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            return "@" + reader.readUnquotedString();
        }
        // Unlike the game, no UUID is tried when the name is over 16 characters.
        String name = reader.readUnquotedString();
        if (name.isEmpty() || name.length() > 16) {
            throw ERROR_INVALID.createWithContext(reader);
        }
        return name;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack src = context.getSource();
        // Only @s resolves; the game's other selectors, such as @p, end in NO_PLAYERS_FOUND here.
        ServerPlayer found = selector.equals("@s") ? src.getPlayer()
                : selector.startsWith("@") ? null : src.getServer().getPlayerList().getPlayerByName(selector);
        if (found == null) {
            throw NO_PLAYERS_FOUND.create();
        }
        return found;
    }
}
