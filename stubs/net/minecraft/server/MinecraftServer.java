// Stand-in for Minecraft's MinecraftServer: three empty levels, players, commands and the tick; run by the host.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class MinecraftServer implements CommandSource {
    /** The vanilla damage type tags: tag id, then its members (those the stand-in has). */
    private static final String[][] VANILLA_TAGS = {
        {"bypasses_invulnerability", "generic_kill", "out_of_world"},
        {"bypasses_armor", "generic_kill", "out_of_world"},
    };
    private final Path gameDir;
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread;
    private boolean running;
    /** host-side: every line the console was told, as en_us text. */
    public final List<String> consoleLog = new ArrayList<>();

    private MinecraftServer(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
        this.registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(loadDamageTypes()));
    }

    /** host-side: starts a server in the game directory (mods loaded before); its thread is the caller's. */
    public static MinecraftServer start(Path gameDir) {
        Bootstrap.bootStrap();
        MinecraftServer server = new MinecraftServer(gameDir);
        server.serverThread = Thread.currentThread();
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            server.levels.put(key, new ServerLevel(server, key));
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.getDispatcher()));
        server.running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** The vanilla damage types and their tags, then those of data/<ns>/damage_type/<name>.json on the class path. */
    private static MappedRegistry<DamageType> loadDamageTypes() {
        MappedRegistry<DamageType> types = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageTypes.VANILLA.forEach(types::register);
        for (String[] tag : VANILLA_TAGS) {
            for (int i = 1; i < tag.length; i++) {
                types.getHolder(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(tag[i])))
                        .ifPresent(h -> h.tags.add(ResourceLocation.withDefaultNamespace(tag[0])));
            }
        }
        for (Map.Entry<String, URL> e : Bootstrap.findResources("data", "data/[^/]+/damage_type/[^/]+\\.json").entrySet()) {
            String[] path = e.getKey().split("/");
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(path[1], path[3].replace(".json", ""));
            try (Reader r = new InputStreamReader(e.getValue().openStream(), StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                types.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), new DamageType(
                        o.get("message_id").getAsString(), o.has("exhaustion") ? o.get("exhaustion").getAsFloat() : 0.0F));
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not read " + e.getKey(), ex);
            }
        }
        return types;
    }

    /** One tick: queued work, each level (between LevelTickEvent.Pre and .Post), then each player's tick. */
    public void tick() {
        serverThread = Thread.currentThread();
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, level));
            level.tick(() -> true);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, level));
        }
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) {
            if (!p.isRemoved()) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
                p.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            }
        }
    }

    /** host-side: runs that many ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** host-side: ServerStoppingEvent, every player logged out, the dirty saved data written. */
    public void stop() {
        if (!running) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) {
            logout(p);
        }
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        running = false;
    }

    /** host-side: a player (offline-mode id from the name) joins the level at the given spot. */
    public ServerPlayer login(String name, ServerLevel level, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, name));
        player.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(player);
        playerList.placeNewPlayer(player);
        return player;
    }

    /** host-side: the player's connection closes: PlayerLoggedOutEvent, then it leaves the list and its level. */
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.disconnect();
        player.stopRiding();
        playerList.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        playerList.broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName())
                .withStyle(ChatFormatting.YELLOW), false);
    }

    /** host-side: a line typed on the server console (permission 4); the answers go to {@link #consoleLog}. */
    public void runCommand(String line) {
        commands.performPrefixedCommand(createCommandSourceStack(), line);
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, overworld, 4, Component.literal("Server"), this, null);
    }

    /** The permission level of a player: 4 for an op, else 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 4 : 0;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Path getServerDirectory() {
        return gameDir;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** The console: recorded in {@link #consoleLog} and printed. */
    @Override
    public void sendSystemMessage(Component message) {
        String text = message.getString();
        consoleLog.add(text);
        System.out.println(text);
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

}
