// Stand-in for Simple Voice Chat's LocationalAudioChannel: audio heard around a position.
package de.maxhenkel.voicechat.api.audiochannel;

public interface LocationalAudioChannel extends AudioChannel {
    void setDistance(float distance);
}
