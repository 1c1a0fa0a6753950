// Stand-in for Simple Voice Chat's OpusEncoder: PCM frames to Opus packets.
package de.maxhenkel.voicechat.api.opus;

public interface OpusEncoder {
    /** Encodes one frame of 960 samples (48 kHz mono). */
    byte[] encode(short[] rawAudio);

    void close();
}
