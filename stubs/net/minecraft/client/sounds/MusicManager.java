// Stand-in for Minecraft's MusicManager: the music track playing, started by the host, stopped by the game.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class MusicManager {

    private final SoundManager sounds;
    private SoundInstance currentMusic;
    /** host-side: how many times stopPlaying was called. */
    public int stopCount;

    public MusicManager(SoundManager sounds) { this.sounds = sounds; }

    /** host-side: starts a music track (it goes through the sound manager, like the game's). */
    public void startPlaying(SoundEvent music) {
        currentMusic = new SimpleSoundInstance(music.getLocation(), SoundSource.MUSIC, 1.0F, 1.0F);
        sounds.play(currentMusic);
    }

    public void stopPlaying() {
        stopCount++;
        if (currentMusic != null) {
            sounds.stop(currentMusic);
            currentMusic = null;
        }
    }

    /** host-side: the track playing (not stopped since), or null. */
    public SoundInstance current() { return sounds.playing.contains(currentMusic) ? currentMusic : null; }
}
