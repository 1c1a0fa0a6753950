package dev.belbero.client;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side fear sounds:
 * - Sudden silence: when a Dweller is near (not fleeing or stunned), music, ambient and neutral sounds stop and
 *   stay muted until about three seconds after it leaves.
 * - Heartbeat: tempo, pitch and volume rise with intensity while the player is carried or hanging.
 */
@EventBusSubscriber(modid = "belbero", value = Dist.CLIENT)
public final class FearSounds {

    private static final double SILENCE_RANGE = 28.0;
    private static int silenceTicks;
    private static int beatCooldown;
    private static int heldTicks;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Clearing here means a silence never carries over into the next world.
        if (player == null || mc.level == null) {
            silenceTicks = 0;
            return;
        }
        tickSilence(mc, player);
        tickHeartbeat(mc, player);
    }

    /** Something that might hunt (not fleeing/stunned) within earshot → mute music, ambient and neutral sounds until it passes. */
    private static void tickSilence(Minecraft mc, LocalPlayer player) {
        if (!DwellerConfig.SUDDEN_SILENCE.get()) {
            return;
        }
        boolean near = false;
        for (DwellerEntity d : mc.level.getEntitiesOfClass(DwellerEntity.class,
                player.getBoundingBox().inflate(SILENCE_RANGE))) {
            DwellerEntity.State s = d.getDwellerState();
            // The inflated box is a cube; the distance test trims it to a sphere. Fleeing or
            // stunned Dwellers never start or hold a silence.
            if (s != DwellerEntity.State.FLEE && s != DwellerEntity.State.STUNNED && player.distanceTo(d) < SILENCE_RANGE) {
                near = true;
                break;
            }
        }
        if (near) {
            // Sounds already playing are stopped only on the first tick of a silence; after that
            // onPlaySound blocks new ones.
            if (silenceTicks == 0) { // fresh start: stop what is already playing
                if (System.getProperty("belbero.autotest") != null) {
                    org.apache.logging.log4j.LogManager.getLogger("HD").info("[fear] silence begins");
                }
                mc.getMusicManager().stopPlaying();
                mc.getSoundManager().stop(null,
                        net.minecraft.sounds.SoundSource.MUSIC);
                mc.getSoundManager().stop(null,
                        net.minecraft.sounds.SoundSource.AMBIENT);
                mc.getSoundManager().stop(null,
                        net.minecraft.sounds.SoundSource.NEUTRAL);
            }
            // Reset to 60 every tick while near; at 20 ticks a second it runs out 3 s after the
            // last near tick.
            silenceTicks = 60; // held while the threat lingers; expires ~3 s after it leaves
        } else if (silenceTicks > 0) {
            silenceTicks--;
        }
    }

    public static boolean isSilent() {
        // The config is checked here too, so turning the option off unmutes at once even with
        // ticks left.
        return silenceTicks > 0 && DwellerConfig.SUDDEN_SILENCE.get();
    }

    /**
     * While the silence lasts, swallow any new music, ambient or neutral sound.
     */
    @SubscribeEvent
    public static void onPlaySound(net.neoforged.neoforge.client.event.sound.PlaySoundEvent event) {
        if (isSilent() && event.getSound() != null) {
            net.minecraft.sounds.SoundSource s = event.getSound().getSource();
            if (s == net.minecraft.sounds.SoundSource.MUSIC || s == net.minecraft.sounds.SoundSource.AMBIENT
                    || s == net.minecraft.sounds.SoundSource.NEUTRAL) {
                // A null sound means nothing is played.
                event.setSound(null); // swallowed: silence is silence
            }
        }
    }

    private static void tickHeartbeat(Minecraft mc, LocalPlayer player) {
        // Heartbeat intensity: being carried builds up over time; hanging depends on the seat kind.
        double intensity = -1; // <0: no heartbeat
        if (player.getVehicle() instanceof DwellerEntity d && d.getFirstPassenger() == player) {
            heldTicks++;
            // It takes 440 ticks, 22 s at 20 ticks a second, to reach full intensity.
            intensity = Math.min(1.0, heldTicks / 440.0);
        } else if (player.getVehicle() instanceof VictimSeatEntity seat && seat.holds(player) && seat.getKind().isHanging()) {
            heldTicks++;
            // A noose builds steadily towards the end of the fade. Other hanging kinds settle into
            // a steady low throb rather than building towards anything.
            intensity = seat.getKind() == VictimSeatEntity.Kind.NOOSE
                    ? Math.min(1.0, (double) seat.tickCount / Math.max(1, seat.getFadeTicks())) * 0.9 + 0.1
                    : 0.25 + 0.15 * Math.sin(seat.tickCount * 0.02);
        } else {
            heldTicks = 0;
        }
        if (intensity < 0 || !DwellerConfig.HEARTBEAT_ACCELERATES.get()) {
            return;
        }
        // The count drops only on ticks that reach here, so a leftover count carries into the next
        // hold and delays its first beat.
        if (--beatCooldown > 0) {
            return;
        }
        // tempo: calm → racing (ticks per beat 26 → 8); pitch & volume rise with it
        beatCooldown = (int) Mth.lerp(intensity, 26.0, 8.0);
        float pitch = (float) Mth.lerp(intensity, 0.90, 1.40);
        float vol = (float) Mth.lerp(intensity, 0.9, 1.7);
        if (System.getProperty("belbero.autotest") != null) {
            org.apache.logging.log4j.LogManager.getLogger("HD")
                    .info("[fear] beat every {} ticks, pitch {}", beatCooldown, pitch);
        }
        // A UI sound, so the beat is not placed in the world and is not affected by distance.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.HEARTBEAT.get(), pitch, vol));
    }

    private FearSounds() {
    }
}
