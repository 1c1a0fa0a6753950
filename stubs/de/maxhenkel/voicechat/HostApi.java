// Stand-in for Simple Voice Chat's server API: concentus Opus codecs, and locational audio played at once into a record of who would hear it.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.phys.Vec3;

final class HostApi implements VoicechatServerApi {
    /** Samples in one 20 ms frame at 48 kHz mono. */
    static final int FRAME = 960;
    private static final int RATE = 48_000;
    /** Simple Voice Chat's default voice distance. */
    private static final float DEFAULT_DISTANCE = 48F;

    @Override
    public OpusEncoder createEncoder() {
        io.github.jaredmdobson.concentus.OpusEncoder enc;
        try {
            enc = new io.github.jaredmdobson.concentus.OpusEncoder(RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
        return new OpusEncoder() {
            private final byte[] buf = new byte[1276];

            @Override
            public byte[] encode(short[] rawAudio) {
                try {
                    return Arrays.copyOf(buf, enc.encode(rawAudio, 0, FRAME, buf, 0, buf.length));
                } catch (OpusException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public OpusDecoder createDecoder() {
        io.github.jaredmdobson.concentus.OpusDecoder dec;
        try {
            dec = new io.github.jaredmdobson.concentus.OpusDecoder(RATE, 1);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
        return new OpusDecoder() {
            @Override
            public short[] decode(byte[] data) {
                short[] out = new short[FRAME];
                boolean lost = data == null || data.length == 0;
                try {
                    int n = dec.decode(lost ? null : data, 0, lost ? 0 : data.length, out, 0, FRAME, false);
                    return Arrays.copyOf(out, n);
                } catch (OpusException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public ServerLevel fromServerLevel(Object serverLevel) {
        return () -> serverLevel;
    }

    @Override
    public Position createPosition(double x, double y, double z) {
        return new Position() {
            public double getX() { return x; }
            public double getY() { return y; }
            public double getZ() { return z; }
        };
    }

    @Override
    public LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position pos) {
        return new Channel(channelId, (net.minecraft.server.level.ServerLevel) level.getServerLevel(), pos);
    }

    @Override
    public AudioPlayer createAudioPlayer(AudioChannel audioChannel, OpusEncoder encoder, short[] audio) {
        Channel channel = (Channel) audioChannel;
        return new AudioPlayer() {
            private Runnable onStopped = () -> { };

            @Override
            public void setOnStopped(Runnable r) {
                onStopped = r;
            }

            /** Plays the whole clip at once: encodes its frames, records each listener in range. */
            @Override
            public void startPlaying() {
                for (int at = 0; at < audio.length; at += FRAME) {
                    // The frames are encoded and then dropped in this stub, while Simple Voice
                    // Chat's player sends one frame every 20 ms to the listeners.
                    encoder.encode(Arrays.copyOfRange(audio, at, at + FRAME));
                }
                Vec3 where = new Vec3(channel.pos.getX(), channel.pos.getY(), channel.pos.getZ());
                for (net.minecraft.server.level.ServerPlayer p : channel.level.players()) {
                    // Every player in range is recorded here, with or without the voice chat
                    // client, while Simple Voice Chat sends only to connected players.
                    if (p.position().distanceTo(where) <= channel.distance && channel.filter.test(wrap(p))) {
                        VoicechatHost.HEARD.add(new VoicechatHost.Heard(channel.id, p, where, audio.length));
                    }
                }
                // Runs before startPlaying returns in this stub, while Simple Voice Chat calls it
                // from its own playback thread once the last frame has gone out.
                onStopped.run();
            }
        };
    }

    /** The game's player as the API shows it. */
    static ServerPlayer wrap(net.minecraft.server.level.ServerPlayer player) {
        return new ServerPlayer() {
            public UUID getUuid() { return player.getUUID(); }
            public Object getPlayer() { return player; }
        };
    }

    private static final class Channel implements LocationalAudioChannel {
        final UUID id;
        final net.minecraft.server.level.ServerLevel level;
        final Position pos;
        float distance = DEFAULT_DISTANCE;
        Predicate<ServerPlayer> filter = p -> true;

        Channel(UUID id, net.minecraft.server.level.ServerLevel level, Position pos) {
            this.id = id;
            this.level = level;
            this.pos = pos;
        }

        @Override
        public void setDistance(float distance) {
            this.distance = distance;
        }

        @Override
        public void setFilter(Predicate<ServerPlayer> filter) {
            this.filter = filter;
        }
    }
}
