package dev.belbero.compat.voicechat;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.util.DwellerNoise;
import dev.belbero.util.VoiceBridge;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple Voice Chat integration.
 *
 * <p>The loudness of a player's microphone decides the range of a noise
 * sent through {@link DwellerNoise#emit}, so the dweller can hear players
 * talking; whispers use their own configured range.
 *
 * <p>Spoken phrases are also recorded and handed to {@link VoiceBridge},
 * which can have them played back at a position in the world.
 */
@ForgeVoicechatPlugin
public class DwellerVoicechatPlugin implements VoicechatPlugin {

    private static final Logger LOGGER = LogManager.getLogger("belbero/voicechat");

    /**
     * At most one emit per player per this many nanoseconds.
     */
    private static final long MIN_INTERVAL_NANOS = 150_000_000L;

    /**
     * This stays null until the voice chat server has started. Handlers ignore packets until then.
     */
    private VoicechatServerApi api;

    /**
     * One decoder per player: Opus decoding carries state from one packet
     * to the next.
     */
    private final Map<UUID, OpusDecoder> decoders = new ConcurrentHashMap<>();

    /**
     * Holds the System.nanoTime of each player's last noise emit, for the rate limit.
     */
    private final Map<UUID, Long> lastEmit = new ConcurrentHashMap<>();

    /** one open recording per player */
    private final Map<UUID, Recorder> recorders = new ConcurrentHashMap<>();

    /**
     * The frames of the phrase a player is currently saying, joined into
     * one clip when the phrase ends.
     */
    private static final class Recorder {
        final ArrayList<short[]> frames = new ArrayList<>();
        /**
         * This is the total sample count across all frames, used for the length cap.
         */
        int samples;
        /** quiet frames since the player last spoke */
        int silent;
    }

    @Override
    public String getPluginId() {
        return "belbero";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, e -> {
            this.api = e.getVoicechat();
            VoiceBridge.setPlayer(this::playClip);
            LOGGER.info("Simple Voice Chat found: the Hollow Dweller can hear your "
                    + "microphone (and imitate it)");
        });
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
        // Drops all per-player state. An unfinished phrase is discarded without being stored.
        registration.registerEvent(PlayerDisconnectedEvent.class, e -> {
            OpusDecoder decoder = decoders.remove(e.getPlayerUuid());
            if (decoder != null) decoder.close();
            lastEmit.remove(e.getPlayerUuid());
            recorders.remove(e.getPlayerUuid());
            VoiceBridge.forget(e.getPlayerUuid());
        });
    }

    private void onMicrophone(MicrophonePacketEvent event) {
        // Packets arrive off the server thread, so the per-player maps are concurrent.
        if (api == null || !DwellerConfig.VOICE_CHAT_ENABLED.get()) return;
        VoicechatConnection connection = event.getSenderConnection();
        if (connection == null) return;
        if (!(connection.getPlayer().getPlayer() instanceof ServerPlayer player)) return;

        // players being carried can be muted
        if (DwellerConfig.VOICE_MUTED_WHILE_CARRIED.get()
                && player.getVehicle() instanceof DwellerEntity dweller
                && dweller.hasVictim()) {
            // Cancelling keeps the voice from other players. It also skips noise and recording.
            event.cancel();
            return;
        }

        MicrophonePacket packet = event.getPacket();
        byte[] data = packet.getOpusEncodedData();
        // empty data marks the end of a transmission
        if (data == null || data.length == 0) {
            // the phrase is over: finish the open clip
            Recorder r = recorders.get(player.getUUID());
            if (r != null) finishClip(player.getUUID(), r);
            return;
        }

        UUID id = player.getUUID();
        OpusDecoder decoder = decoders.computeIfAbsent(id, k -> api.createDecoder());
        short[] pcm;
        try {
            pcm = decoder.decode(data);
        } catch (RuntimeException malformed) {
            return;
        }

        // recorded before the rate limit, so no frames are skipped
        if (DwellerConfig.MIMIC_ENABLED.get() && DwellerConfig.MIMIC_VOICE.get()) {
            record(id, pcm, packet.isWhispering());
        }

        long now = System.nanoTime();
        Long last = lastEmit.get(id);
        // The nanoTime difference is overflow-safe. Emits are at most one per 150 ms.
        if (last != null && now - last < MIN_INTERVAL_NANOS) return;

        double radius = packet.isWhispering()
                ? DwellerConfig.VOICE_WHISPER_RANGE.get()
                : rangeFor(levelDb(pcm));
        // Below the quiet level the radius is 0. lastEmit is not updated, so the next loud frame
        // emits at once.
        if (radius <= 0) return;
        lastEmit.put(id, now);

        // engine work belongs on the server thread
        player.getServer().execute(() -> DwellerNoise.emit(
                player.serverLevel(), player.position(), radius, player));
    }

    /**
     * Collect what a player says until they go quiet. Whispered frames
     * count as silence.
     */
    private void record(UUID id, short[] pcm, boolean whispering) {
        Recorder r = recorders.computeIfAbsent(id, k -> new Recorder());
        boolean speaking = !whispering
                && levelDb(pcm) > DwellerConfig.VOICE_QUIET_DB.get();
        if (speaking) {
            r.silent = 0;
        } else {
            // nothing to record until the player speaks
            if (r.frames.isEmpty()) return;
            r.silent++;
        }
        // The frame is copied so the clip owns its samples.
        r.frames.add(pcm.clone());
        r.samples += pcm.length;
        // a run of quiet frames ends the phrase; so does a clip grown too long
        if (r.silent > 16 || r.samples > 48_000 * 7 / 2) {
            finishClip(id, r);
        }
    }

    private void finishClip(UUID id, Recorder r) {
        // drop the trailing silence, apart from three quiet frames
        int keep = r.frames.size() - Math.max(0, r.silent - 3);
        int total = 0;
        for (int i = 0; i < keep; i++) total += r.frames.get(i).length;
        // clips that are too short are discarded
        if (total >= 48_000 * 6 / 10) {
            short[] clip = new short[total];
            int at = 0;
            for (int i = 0; i < keep; i++) {
                short[] f = r.frames.get(i);
                System.arraycopy(f, 0, clip, at, f.length);
                at += f.length;
            }
            VoiceBridge.store(id, clip);
        }
        // The Recorder is reset whether or not a clip was stored, and is reused for the next
        // phrase.
        r.frames.clear();
        r.samples = 0;
        r.silent = 0;
    }

    /**
     * Play one clip at a position through a fresh locational channel.
     * The player {@code exclude} (if any) does not hear it.
     */
    private boolean playClip(ServerLevel level, Vec3 pos, short[] pcm, UUID exclude) {
        if (api == null) return false;
        try {
            LocationalAudioChannel channel = api.createLocationalAudioChannel(
                    UUID.randomUUID(), api.fromServerLevel(level),
                    api.createPosition(pos.x, pos.y, pos.z));
            if (channel == null) return false;
            channel.setDistance(34f);
            // With a null exclude, equals is always false, so everyone in range hears the clip.
            channel.setFilter(p -> !p.getUuid().equals(exclude));
            // Each clip gets its own encoder, closed when that playback stops.
            OpusEncoder encoder = api.createEncoder();
            AudioPlayer audio = api.createAudioPlayer(channel, encoder, pcm);
            audio.setOnStopped(encoder::close);
            audio.startPlaying();
            return true;
        } catch (RuntimeException e) {
            // Failures are logged and reported as false instead of being thrown to the caller.
            LOGGER.warn("could not play a clip", e);
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Loudness → range.
    // ------------------------------------------------------------------

    /** RMS level of this frame, in dB relative to full scale. */
    static double levelDb(short[] pcm) {
        if (pcm == null || pcm.length == 0) return -90.0;
        double sum = 0.0;
        for (short s : pcm) {
            sum += (double) s * s;
        }
        // Samples are normalised to full scale. A full-scale square wave gives about 0 dB, and an
        // RMS of 0.1 gives -20 dB.
        double rms = Math.sqrt(sum / pcm.length) / 32768.0;
        // Near-silent frames get a -90 floor instead of log10(0), which is negative infinity.
        return rms <= 1e-5 ? -90.0 : 20.0 * Math.log10(rms);
    }

    /**
     * Block radius emitted for a given loudness: nothing below the quiet
     * level, then growing linearly up to the maximum range at the loud level.
     */
    static double rangeFor(double db) {
        double quiet = DwellerConfig.VOICE_QUIET_DB.get();
        // loud is at least quiet + 1, so the division below is never by zero or a negative number.
        double loud = Math.max(quiet + 1, DwellerConfig.VOICE_LOUD_DB.get());
        // A level exactly at quiet already yields the minimum range, not zero.
        if (db < quiet) return 0;
        double t = Math.min(1.0, (db - quiet) / (loud - quiet));
        int min = DwellerConfig.VOICE_MIN_RANGE.get();
        int max = Math.max(min, DwellerConfig.VOICE_MAX_RANGE.get());
        // For example, quiet -40, loud -10 and db -25 give t = 0.5. With min 8 and max 32 that
        // returns 20.
        return min + (max - min) * t;
    }
}
