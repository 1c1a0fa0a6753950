// Stand-in for Minecraft's SimpleSoundInstance: a one-shot sound with volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Keeps no position, attenuation, delay or looping flag, unlike the game's instance, whose UI
 * sounds are relative and unattenuated.
 */
public class SimpleSoundInstance implements SoundInstance {

    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume, pitch;

    /** host-side: a sound of that id and category. */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), SoundSource.MASTER, volume, pitch);
    }

    @Override
    public ResourceLocation getLocation() { return location; }

    @Override
    public SoundSource getSource() { return source; }

    @Override
    public float getVolume() { return volume; }

    @Override
    public float getPitch() { return pitch; }

    @Override
    public String toString() { return location + " (" + source + ", volume " + volume + ", pitch " + pitch + ")"; }
}
