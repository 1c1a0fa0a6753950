// Stand-in for Simple Voice Chat's AudioPlayer: plays PCM audio through a channel.
package de.maxhenkel.voicechat.api.audiochannel;

public interface AudioPlayer {
    void startPlaying();

    void setOnStopped(Runnable onStopped);
}
