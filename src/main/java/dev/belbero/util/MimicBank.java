package dev.belbero.util;

import dev.belbero.DwellerConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * What the players' own feet, doors and chests sounded like, and each
 * player's last chat line, for the Mimic to play back to somebody else.
 * Kept in memory only and forgotten after MIMIC_CLIP_MEMORY_MINUTES.
 */
public final class MimicBank {

    public enum Kind { STEP, DOOR, CHEST }

    /** One recorded sound; {@code time} in game ticks. */
    public record Rec(long time, SoundEvent sound, float volume, float pitch) {}

    public record Chat(String name, String text) {}

    private record Line(long time, Chat chat) {}

    /** Records per kind kept per player. */
    private static final int MAX_RECS = 32;
    /** Sounds further apart than this (ticks) belong to different runs. */
    private static final long RUN_GAP = 60;

    private static final Map<UUID, EnumMap<Kind, ArrayDeque<Rec>>> SOUNDS = new HashMap<>();
    private static final Map<UUID, Line> CHAT = new HashMap<>();
    private static boolean suppressed;

    /** While true, nothing is recorded (the Dweller's own playback). */
    public static void suppress(boolean on) {
        suppressed = on;
    }

    /** A positioned sound: kept if it is a step, door or chest of the player standing right there. */
    public static void onSound(ServerLevel level, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        if (suppressed) return;
        Kind kind = kindOf(sound);
        if (kind == null) return;
        // Feet sound where the player stands; a door or chest within reach of the one using it.
        double reach = kind == Kind.STEP ? 1.5 : 5.0;
        ServerPlayer owner = null;
        for (ServerPlayer p : level.players()) {
            double d = p.position().distanceTo(pos);
            if (!p.isSpectator() && d <= reach) {
                owner = p;
                reach = d;
            }
        }
        if (owner == null) return;
        ArrayDeque<Rec> q = SOUNDS.computeIfAbsent(owner.getUUID(), u -> new EnumMap<>(Kind.class))
                .computeIfAbsent(kind, k -> new ArrayDeque<>());
        q.addLast(new Rec(now(level.getServer()), sound, volume, pitch));
        while (q.size() > MAX_RECS) q.pollFirst();
    }

    public static void onChat(ServerPlayer player, String text) {
        if (suppressed) return;
        CHAT.put(player.getUUID(), new Line(now(player.serverLevel().getServer()),
                new Chat(player.getGameProfile().getName(), text)));
    }

    @Nullable
    static Kind kindOf(SoundEvent sound) {
        String path = sound.getLocation().getPath();
        if (path.contains(".step")) return Kind.STEP;
        if (path.contains("door")) return Kind.DOOR;
        if (path.contains("chest") || path.contains("barrel")) return Kind.CHEST;
        return null;
    }

    /**
     * The latest run of {@code kind} (in time order) of the other player who made
     * it most recently and may be imitated to {@code listener}; empty if none.
     */
    public static List<Rec> recent(ServerLevel level, ServerPlayer listener, Kind kind) {
        MinecraftServer server = level.getServer();
        long oldest = now(server) - memory();
        ArrayDeque<Rec> best = null;
        for (Map.Entry<UUID, EnumMap<Kind, ArrayDeque<Rec>>> e : SOUNDS.entrySet()) {
            ArrayDeque<Rec> q = e.getValue().get(kind);
            if (q == null) continue;
            q.removeIf(r -> r.time() < oldest);
            if (q.isEmpty() || !eligible(server, e.getKey(), listener)) continue;
            if (best == null || q.peekLast().time() > best.peekLast().time()) best = q;
        }
        if (best == null) return List.of();
        List<Rec> run = new ArrayList<>();
        long next = Long.MAX_VALUE;
        for (Iterator<Rec> it = best.descendingIterator(); it.hasNext(); ) {
            Rec r = it.next();
            if (next - r.time() > RUN_GAP && !run.isEmpty()) break;
            run.add(r);
            next = r.time();
        }
        Collections.reverse(run);
        return run;
    }

    /** The newest fresh chat line of another player who may be imitated to {@code listener}. */
    @Nullable
    public static Chat pickChat(ServerLevel level, ServerPlayer listener) {
        MinecraftServer server = level.getServer();
        long oldest = now(server) - memory();
        Line best = null;
        for (Map.Entry<UUID, Line> e : CHAT.entrySet()) {
            Line l = e.getValue();
            if (l.time() < oldest || !eligible(server, e.getKey(), listener)) continue;
            if (best == null || l.time() > best.time()) best = l;
        }
        return best == null ? null : best.chat();
    }

    /** Online, not the listener, and in another dimension or far enough away (as {@link VoiceBridge#pick}). */
    private static boolean eligible(MinecraftServer server, UUID owner, ServerPlayer listener) {
        ServerPlayer p = server.getPlayerList().getPlayer(owner);
        return p != null && p != listener && (p.level() != listener.level()
                || p.distanceTo(listener) >= DwellerConfig.MIMIC_OWNER_MIN_DISTANCE.get());
    }

    private static long memory() {
        return DwellerConfig.MIMIC_CLIP_MEMORY_MINUTES.get() * 60L * 20L;
    }

    /** One clock for all dimensions: the overworld's game time. */
    private static long now(MinecraftServer server) {
        return server.overworld().getGameTime();
    }

    private MimicBank() {}
}
