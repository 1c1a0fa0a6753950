package dev.belbero.util;

import dev.belbero.DwellerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Bridge between the voicechat plugin and everything else.
 *
 * <p>Captured transmissions (16-bit PCM, 48 kHz mono) are handed to
 * {@link #store}; the Dweller's mimic logic calls {@link #pick} to choose a
 * clip and {@link #play}s it back as a positional sound.
 *
 * <p>The plugin side installs itself through {@link Player}; playback is
 * unavailable while that's {@code null}.
 */
public final class VoiceBridge {

    /** The plugin-side audio sender. */
    public interface Player {
        /** Streams {@code pcm} as a positional sound at {@code pos}; false if it can't. */
        boolean play(ServerLevel level, Vec3 pos, short[] pcm, @Nullable UUID source);
    }

    /** One captured transmission. */
    public record Clip(UUID owner, short[] pcm, long createdMillis) {
        /** Duration in seconds at a 48 kHz mono rate. */
        public double seconds() {
            // 48,000 samples make one second, so 24,000 samples give 0.5.
            return pcm.length / 48_000.0;
        }
    }

    /** Per-player cap on stored transmissions. */
    private static final int MAX_CLIPS_PER_PLAYER = 6;

    /**
     * Each deque holds a player's clips oldest first. The concurrent types let store, forget and
     * pick run without a shared lock.
     */
    private static final Map<UUID, ConcurrentLinkedDeque<Clip>> CLIPS = new ConcurrentHashMap<>();

    private static volatile Player player;

    /** The most recent clip handed out by {@link #pick}; avoids immediate repeats. */
    private static volatile Clip lastPlayed;

    /** Installs (or clears, with null) the plugin-side player. */
    public static void setPlayer(@Nullable Player p) {
        player = p;
    }

    public static boolean canPlay() {
        return player != null;
    }

    /** Stores one captured transmission for later mimicking. */
    public static void store(UUID owner, short[] pcm) {
        ConcurrentLinkedDeque<Clip> q = CLIPS.computeIfAbsent(owner, u -> new ConcurrentLinkedDeque<>());
        q.addLast(new Clip(owner, pcm, System.currentTimeMillis()));
        while (q.size() > MAX_CLIPS_PER_PLAYER) q.pollFirst();
    }

    public static void forget(UUID owner) {
        CLIPS.remove(owner);
    }

    /**
     * Picks a random fresh clip of an online player who is in another
     * dimension or at least the configured distance from the listener. If
     * there is none, falls back to the listener's own clips when
     * {@link DwellerConfig#MIMIC_OWN_VOICE} is on. Clips older than the
     * configured memory are forgotten. Returns null if nothing is eligible.
     */
    @Nullable
    public static Clip pick(ServerLevel level, ServerPlayer listener, RandomSource random) {
        // The cast to long comes before the multiply, so large minute values don't overflow int.
        // For example, 10 minutes gives 600,000 ms.
        long maxAgeMs = (long) DwellerConfig.MIMIC_CLIP_MEMORY_MINUTES.get() * 60_000L;
        long now = System.currentTimeMillis();
        double minDist = DwellerConfig.MIMIC_OWNER_MIN_DISTANCE.get();

        List<Clip> pool = new ArrayList<>();
        List<Clip> ownPool = new ArrayList<>();
        for (var entry : CLIPS.entrySet()) {
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(entry.getKey());
            // Clips of offline owners are neither offered nor aged out here. They stay until
            // forget or the owner returns.
            if (owner == null) continue;
            // Expiry only happens when pick runs.
            entry.getValue().removeIf(c -> now - c.createdMillis() > maxAgeMs);
            for (Clip c : entry.getValue()) {
                if (owner == listener) {
                    ownPool.add(c);
                } else if (owner.level() != listener.level()
                        || owner.distanceTo(listener) >= minDist) {
                    pool.add(c);
                }
            }
        }
        // Own clips are used only when no other player's clip is eligible.
        List<Clip> from = !pool.isEmpty() ? pool
                : DwellerConfig.MIMIC_OWN_VOICE.get() ? ownPool : List.of();
        if (from.isEmpty()) return null;
        Clip c = from.get(random.nextInt(from.size()));
        // On a repeat, step to the next entry, wrapping. For example, with 3 clips, index 2 moves
        // to 0. A lone clip can repeat.
        if (c == lastPlayed && from.size() > 1) {
            c = from.get((from.indexOf(c) + 1) % from.size());
        }
        lastPlayed = c;
        return c;
    }

    /**
     * Plays {@code clip} to {@code listener} as a positional sound at {@code pos}; false if there's
     * no sink or clip. Its owner does not hear it, unless it is the listener's own.
     */
    public static boolean play(ServerLevel level, Vec3 pos, @Nullable Clip clip, ServerPlayer listener) {
        // Read the volatile once, so a concurrent setPlayer(null) can't strike between the check
        // and the call.
        Player p = player;
        if (p == null || clip == null) return false;
        // The source is null for the listener's own clip and the owner's UUID otherwise. The sink
        // receives this to decide who hears it.
        return p.play(level, pos, clip.pcm(), clip.owner().equals(listener.getUUID()) ? null : clip.owner());
    }

    private VoiceBridge() {}
}
