/*
 * Registers the mod's sound events through one deferred register. Each public holder is created
 * while the class initialises: the private register helper queues a supplier under the register's
 * literal namespace, and that supplier builds a variable-range sound event whose location comes
 * from BelbeRo.id applied to the same path string. The holders only resolve to sound events after
 * SOUNDS has been attached to the mod's event bus and its registration has run.
 */
package dev.belbero.registry;

import dev.belbero.BelbeRo;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All Hollow Dweller sound events. */
public final class ModSounds {
    /**
     * The path strings passed to register below become registry paths under this namespace, so
     * renaming one changes the id that other code and resources must look up.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "belbero");

    /**
     * Static initialisers run in textual order, so SOUNDS is assigned before these calls; moving
     * SOUNDS below them would make register dereference a null field.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT = register("entity.dweller.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> BREATH = register("entity.dweller.breath");
    public static final DeferredHolder<SoundEvent, SoundEvent> ALERT = register("entity.dweller.alert");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROAR = register("entity.dweller.roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRAB = register("entity.dweller.grab");
    public static final DeferredHolder<SoundEvent, SoundEvent> EAT = register("entity.dweller.eat");
    public static final DeferredHolder<SoundEvent, SoundEvent> HURT = register("entity.dweller.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEATH = register("entity.dweller.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> STEP = register("entity.dweller.step");
    public static final DeferredHolder<SoundEvent, SoundEvent> STEP_RUN = register("entity.dweller.step_run");
    public static final DeferredHolder<SoundEvent, SoundEvent> STRUGGLE = register("entity.dweller.struggle");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRAG = register("entity.dweller.drag");
    public static final DeferredHolder<SoundEvent, SoundEvent> HEARTBEAT = register("entity.dweller.heartbeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> KNOCK = register("entity.dweller.knock");
    public static final DeferredHolder<SoundEvent, SoundEvent> SCRATCH = register("entity.dweller.scratch");
    public static final DeferredHolder<SoundEvent, SoundEvent> TAP = register("entity.dweller.tap");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHISPER = register("entity.dweller.whisper");
    /**
     * These paths sit under player rather than entity.dweller but go into the same register.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SCREAM = register("player.scream");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHIMPER = register("player.whimper");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHOKE = register("player.choke");
    public static final DeferredHolder<SoundEvent, SoundEvent> HELP = register("player.help");
    public static final DeferredHolder<SoundEvent, SoundEvent> JUMPSCARE = register("entity.dweller.jumpscare");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAIN = register("entity.dweller.chain");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOOK = register("entity.dweller.hook");
    public static final DeferredHolder<SoundEvent, SoundEvent> ROPE = register("entity.dweller.rope");
    /**
     * The only block-prefixed path; it is still registered like every other event here.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DECOY = register("block.decoy_speaker.chatter");
    public static final DeferredHolder<SoundEvent, SoundEvent> UNHOOK = register("entity.dweller.unhook");

    /**
     * Returns the deferred holder at once; the supplier runs later, when the register fires, not
     * when this field is initialised.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // A variable-range event's audible distance grows with the volume it is played at instead
        // of being fixed.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(BelbeRo.id(name)));
    }

    private ModSounds() {}
}
