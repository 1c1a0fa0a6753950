// Stand-in for Minecraft's SoundType: a block's break/step/place/hit/fall sounds (minecraft:block.<name>.<kind>).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    private static final SoundEvent FIRST = SoundEvents.WOOL_PLACE; // SoundEvents registers its own first
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRASS = of("grass");
    public static final SoundType GLASS = of("glass");
    public static final SoundType SAND = of("sand");
    public static final SoundType METAL = of("metal");
    public static final SoundType CHAIN = of("chain");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType CANDLE = of("candle");
    public static final SoundType BONE_BLOCK = of("bone_block");

    public final float volume;
    public final float pitch;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;

    /**
     * Only step and place sounds; Minecraft's SoundType also holds break, hit and fall sounds.
     */
    public SoundType(float volume, float pitch, SoundEvent stepSound, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, sound(name, "step"), sound(name, "place"));
    }

    /** The registered sound of that id, registered here when SoundEvents does not have it. */
    private static SoundEvent sound(String name, String kind) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace("block." + name + "." + kind);
        SoundEvent e = BuiltInRegistries.SOUND_EVENT.get(id);
        return e != null ? e : Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
