/*
 * Registers the /dweller command tree when the command-registration event fires, and routes each
 * subcommand to a private handler. The handlers read or change the server-wide DwellerSettings,
 * scan every level the server returns for this mod's entities, or hand off to DwellerSpawner and
 * DifficultyScaling. status, stats and top have no permission check, while enable, disable, spawn,
 * clear, preset and reload require permission level 2. Each handler returns a Brigadier result: 1
 * on success, 0 when nothing happened, or a count.
 */
package dev.belbero.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.belbero.entity.CorpseEntity;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.event.DwellerSpawner;
import dev.belbero.registry.ModEntities;
import dev.belbero.util.DifficultyScaling;
import dev.belbero.util.DwellerSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /dweller}. Everything that changes the game is op-only.
 */
@EventBusSubscriber(modid = "belbero")
public final class DwellerCommand {
    private DwellerCommand() {
    }

    /**
     * Serves both as the tab-completion list and as the whitelist that preset() checks against;
     * AUTO is never stored as-is, since preset() turns it into an empty preset name.
     */
    private static final List<String> PRESETS =
            List.of("AUTO", "CUSTOM", "EASY", "NORMAL", "HARD", "NIGHTMARE");

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // Without a player argument, stats and spawn act on whoever ran the command, and
        // getPlayerOrException throws a command error if that source is not a player, so the
        // console must name a target.
        d.register(Commands.literal("dweller")
                .then(Commands.literal("status")
                        .executes(DwellerCommand::status))
                .then(Commands.literal("stats")
                        .executes(c -> stats(c, c.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> stats(c, EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("top")
                        .executes(DwellerCommand::top))
                .then(Commands.literal("enable").requires(s -> s.hasPermission(2))
                        .executes(c -> enable(c, true)))
                .then(Commands.literal("disable").requires(s -> s.hasPermission(2))
                        .executes(c -> enable(c, false)))
                .then(Commands.literal("spawn").requires(s -> s.hasPermission(2))
                        .executes(c -> spawn(c, c.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(c -> spawn(c, EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("clear").requires(s -> s.hasPermission(2))
                        .executes(DwellerCommand::clear))
                .then(Commands.literal("preset").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(PRESETS, b))
                                .executes(DwellerCommand::preset)))
                .then(Commands.literal("reload").requires(s -> s.hasPermission(2))
                        .executes(DwellerCommand::reload)));
    }

    /**
     * Reports whether the mod is enabled, the number of dwellers summed over every level the
     * server returns, and the difficulty description for the sender's level; it always returns 1.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        DwellerSettings s = DwellerSettings.get(src.getServer());
        int alive = 0;
        for (ServerLevel l : src.getServer().getAllLevels()) {
            alive += l.getEntities(ModEntities.DWELLER.get(), e -> true).size();
        }
        // alive is reassigned inside the loop, so it is copied into an effectively final local
        // before the message lambda captures it.
        int count = alive;
        src.sendSuccess(() -> Component.translatable(
                s.enabled() ? "command.belbero.status_on" : "command.belbero.status_off",
                count, DifficultyScaling.describe(src.getLevel())), false);
        return 1;
    }

    /**
     * A player with no recorded stats gets a fresh local Stats object, so every counter prints its
     * default; that object is never put into the settings map.
     */
    private static int stats(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        DwellerSettings.Stats st = DwellerSettings.get(ctx.getSource().getServer())
                .stats().get(target.getUUID());
        DwellerSettings.Stats z = st != null ? st : new DwellerSettings.Stats();
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.belbero.stats",
                target.getDisplayName(),
                z.get(DwellerSettings.Stat.GRABBED),
                z.get(DwellerSettings.Stat.ESCAPED),
                z.get(DwellerSettings.Stat.KILLED),
                z.get(DwellerSettings.Stat.MAIMED),
                z.get(DwellerSettings.Stat.HUNG),
                z.get(DwellerSettings.Stat.RESCUED),
                z.get(DwellerSettings.Stat.SLAIN)), false);
        return 1;
    }

    /**
     * Sorts every recorded player by GRABBED in descending order (b is compared before a) and
     * prints at most the first ten.
     */
    private static int top(CommandContext<CommandSourceStack> ctx) {
        Map<UUID, DwellerSettings.Stats> all =
                DwellerSettings.get(ctx.getSource().getServer()).stats();
        List<DwellerSettings.Stats> list = new ArrayList<>(all.values());
        list.sort((a, b) -> Integer.compare(b.get(DwellerSettings.Stat.GRABBED),
                a.get(DwellerSettings.Stat.GRABBED)));
        // With no stats at all, only the empty message is sent and the result is 0.
        if (list.isEmpty()) {
            ctx.getSource().sendSuccess(() ->
                    Component.translatable("command.belbero.top_empty"), false);
            return 0;
        }
        ctx.getSource().sendSuccess(() ->
                Component.translatable("command.belbero.top_title"), false);
        for (int i = 0; i < Math.min(10, list.size()); i++) {
            DwellerSettings.Stats st = list.get(i);
            // rank and st are fresh locals on each pass, so each line's lambda captures that
            // pass's values.
            int rank = i + 1;
            ctx.getSource().sendSuccess(() -> Component.translatable(
                    "command.belbero.top_line",
                    rank, st.name, st.get(DwellerSettings.Stat.GRABBED),
                    st.get(DwellerSettings.Stat.KILLED),
                    st.get(DwellerSettings.Stat.RESCUED)), false);
        }
        // The result counts every player with stats, not the lines printed: with 14 players, ten
        // lines are shown and 14 is returned.
        return list.size();
    }

    /**
     * Passing true as the second sendSuccess argument also shows the change to other operators and
     * logs it, as the other changing subcommands do.
     */
    private static int enable(CommandContext<CommandSourceStack> ctx, boolean on) {
        DwellerSettings.get(ctx.getSource().getServer()).setEnabled(on);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                on ? "command.belbero.enabled" : "command.belbero.disabled"), true);
        return 1;
    }

    /**
     * The target's level is cast to ServerLevel, which holds because EntityArgument resolves only
     * server-side players. A failed spawn still goes through sendSuccess, with the no_room text,
     * but the result is 0.
     */
    private static int spawn(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        boolean ok = DwellerSpawner.spawnNear((ServerLevel) target.level(), target);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                ok ? "command.belbero.spawned" : "command.belbero.no_room",
                target.getDisplayName()), true);
        return ok ? 1 : 0;
    }

    /**
     * Discards both dwellers and corpses in each level, but only the dwellers are counted in the
     * message and the return value.
     */
    private static int clear(CommandContext<CommandSourceStack> ctx) {
        int n = 0;
        for (ServerLevel l : ctx.getSource().getServer().getAllLevels()) {
            for (DwellerEntity d : l.getEntities(ModEntities.DWELLER.get(), e -> true)) {
                d.discard();
                n++;
            }
            for (CorpseEntity c : l.getEntities(ModEntities.CORPSE.get(), e -> true)) {
                c.discard();
            }
        }
        int removed = n;
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.belbero.cleared", removed), true);
        return n;
    }

    private static int preset(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // Uppercasing with Locale.ROOT lets "hard" match HARD whatever the server's default
        // locale, so locale-specific case rules cannot break the match.
        String name = StringArgumentType.getString(ctx, "name").toUpperCase(Locale.ROOT);
        // An unknown name sends a failure listing every valid preset and changes nothing.
        if (!PRESETS.contains(name)) {
            ctx.getSource().sendFailure(Component.translatable(
                    "command.belbero.bad_preset", String.join(", ", PRESETS)));
            return 0;
        }
        // AUTO is stored as an empty string, while every other accepted name is stored uppercased;
        // the reply then describes the scaling as it now applies to the sender's level.
        DwellerSettings.get(ctx.getSource().getServer())
                .setPreset("AUTO".equals(name) ? "" : name);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.belbero.preset", DifficultyScaling.describe(ctx.getSource().getLevel())), true);
        return 1;
    }

    /**
     * Calls DifficultyScaling.load() before describing, so the reply reflects the freshly loaded
     * values.
     */
    private static int reload(CommandContext<CommandSourceStack> ctx) {
        DifficultyScaling.load();
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.belbero.reloaded",
                DifficultyScaling.describe(ctx.getSource().getLevel())), true);
        return 1;
    }

}
