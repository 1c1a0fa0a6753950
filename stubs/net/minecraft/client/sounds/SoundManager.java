// Stand-in for Minecraft's SoundManager: posts PlaySoundEvent and records what is played and stopped (no audio).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {

    /** host-side: sounds played (after PlaySoundEvent; swallowed ones are not here). */
    public final List<SoundInstance> played = new ArrayList<>();
    /** host-side: music and ambient sounds playing until stopped. */
    public final List<SoundInstance> playing = new ArrayList<>();
    /** host-side: each stop, as "source location" ("*" for any). */
    public final List<String> stops = new ArrayList<>();

    public void play(SoundInstance sound) {
        SoundInstance s = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound)).getSound();
        if (s == null) {
            return;
        }
        played.add(s);
        if (s.getSource() == SoundSource.MUSIC || s.getSource() == SoundSource.AMBIENT) {
            playing.add(s);
        }
    }

    public void stop(SoundInstance sound) {
        stops.add(sound.getSource() + " " + sound.getLocation());
        playing.remove(sound);
    }

    public void stop(ResourceLocation id, SoundSource source) {
        stops.add((source == null ? "*" : source) + " " + (id == null ? "*" : id));
        playing.removeIf(s -> (id == null || id.equals(s.getLocation())) && (source == null || source == s.getSource()));
    }
}
