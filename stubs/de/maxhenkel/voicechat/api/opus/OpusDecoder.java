// Stand-in for Simple Voice Chat's OpusDecoder: Opus packets to PCM frames.
package de.maxhenkel.voicechat.api.opus;

import javax.annotation.Nullable;

public interface OpusDecoder {
    /** Decodes one packet to 48 kHz mono samples; null or empty data conceals a lost frame. */
    short[] decode(@Nullable byte[] data);

    void close();
}
