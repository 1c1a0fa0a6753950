// Stand-in for Simple Voice Chat's VoicechatApi: Opus codecs, wrapped levels and positions.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

public interface VoicechatApi {
    OpusEncoder createEncoder();

    OpusDecoder createDecoder();

    ServerLevel fromServerLevel(Object serverLevel);

    Position createPosition(double x, double y, double z);
}
