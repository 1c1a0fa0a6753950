/*
 * Feeds synthetic PCM into the voice chat hook and checks how Dwellers react. Loudness sets how
 * far a voice carries, whispers use their own short range, a carried victim's voice can be muted
 * by config, and a lurking Dweller plays a kept clip to a nearby player. restoreConfig resets the
 * values these tests change. VoicechatHost.HEARD collects what is played back, so tests clear it
 * before the ticks they check.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.voicechat.VoicechatHost;

import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.DwellerEntity.State;
import dev.belbero.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Voice chat (loudness, whispers, carried victims, clips) and the mimic's voice clips. */
class VoiceTest extends GameTestBase {

    /**
     * Runs after every test, putting the four values changed here back to these settings.
     */
    @AfterEach
    void restoreConfig() {
        DwellerConfig.MIMIC_CHANCE.set(0.35);
        DwellerConfig.MIMIC_SOUNDS.set(true);
        DwellerConfig.VOICE_MUTED_WHILE_CARRIED.set(false);
        DwellerConfig.VOICE_MIN_RANGE.set(8);
    }

    /** A 440 Hz sine of that many 20 ms frames (48 kHz) at that RMS level in dBFS. */
    private static short[] tone(int frames, double db) {
        // 960 samples is one 20 ms frame at 48 000 samples per second.
        short[] pcm = new short[frames * 960];
        // Converts dBFS to a linear factor with 10^(db/20), then multiplies by √2, because a
        // sine's RMS is its peak divided by √2. At -10 dB that gives 32768 × 0.316 × 1.414 ≈ 14
        // 650.
        double amp = 32768 * Math.pow(10, db / 20) * Math.sqrt(2);
        for (int i = 0; i < pcm.length; i++) {
            // The cast to short truncates the sample toward zero.
            pcm[i] = (short) (amp * Math.sin(2 * Math.PI * 440 * i / 48_000.0));
        }
        return pcm;
    }

    /** A player standing on a stone block at the centre of x, z. */
    private ServerPlayer stand(String name, int x, int z) {
        // Places a single stone block under the player at y 63.
        fill(x, 63, z, x, 63, z, Blocks.STONE.defaultBlockState());
        return join(name, x + 0.5, 64, z + 0.5);
    }

    /** A Dweller spawned in a stone shaft at x, z: it sees nobody and cannot walk off. */
    private DwellerEntity dweller(int x, int z) {
        // Builds a 3×5×3 stone block and then hollows a 1×3 air column inside it. The Dweller
        // stands at y 64 with walls on all sides and a stone roof at y 67.
        fill(x - 1, 63, z - 1, x + 1, 67, z + 1, Blocks.STONE.defaultBlockState());
        fill(x, 64, z, x, 66, z, Blocks.AIR.defaultBlockState());
        DwellerEntity d = ModEntities.DWELLER.get().create(level);
        d.moveTo(x + 0.5, 64, z + 0.5, 0, 0);
        level.addFreshEntity(d);
        return d;
    }

    @Test
    void aLoudVoiceDrawsTheDweller() {
        ServerPlayer alex = stand("Alex", 0, 0);
        DwellerEntity d = dweller(-30, 0);
        // speak returns 5 for the five frames sent here, and 0 when the speaker is muted.
        assertEquals(5, VoicechatHost.speak(alex, tone(5, -10)));
        server.tick();
        assertEquals(State.INVESTIGATE, d.getDwellerState());
    }

    @Test
    void loudnessGivesTheRangeWhispersTheirOwnAndQuietNone() {
        DwellerConfig.VOICE_MIN_RANGE.set(20); // even the faintest audible voice carries 20 blocks
        ServerPlayer quiet = stand("Quinn", 0, 0);
        ServerPlayer whisperer = stand("Wes", 0, 0);
        ServerPlayer talker = stand("Tara", 0, 0);
        // The Dwellers stand 2, 5, 26 and 44 blocks west, so each range falls between a pair. The
        // whisper range of 3 lies between 2 and 5, and the -30 dB range of about 36 lies between
        // 26 and 44.
        DwellerEntity d2 = dweller(-2, 0);
        DwellerEntity d5 = dweller(-5, 0);
        DwellerEntity d26 = dweller(-26, 0);
        DwellerEntity d44 = dweller(-44, 0);
        List<DwellerEntity> all = List.of(d2, d5, d26, d44);

        VoicechatHost.speak(quiet, tone(5, -55)); // below quietDb -48
        server.tick();
        all.forEach(d -> assertEquals(State.LURK, d.getDwellerState()));

        VoicechatHost.speak(whisperer, tone(5, -10), true); // loud, but whispered: whisperRange 3
        server.tick();
        // The nearest Dweller only has to leave LURK; the state it moves to is not checked.
        assertTrue(d2.getDwellerState() != State.LURK);
        assertEquals(State.LURK, d5.getDwellerState());

        // -30 dB, 18 dB over quietDb -48 and 10 under loudDb -20: about 36 of minRange 20 to maxRange 48
        VoicechatHost.speak(talker, tone(5, -30));
        server.tick();
        assertEquals(State.INVESTIGATE, d26.getDwellerState());
        assertEquals(State.LURK, d44.getDwellerState());
    }

    @Test
    void aCarriedVictimIsMutedOnlyWhenSoConfigured() {
        fill(-6, 63, -6, 6, 63, 6, Blocks.STONE.defaultBlockState());
        ServerPlayer victim = join("Vic", 1.5, 64, 0.5);
        DwellerEntity d = ModEntities.DWELLER.get().create(level);
        d.moveTo(0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(d);
        // Ticks up to 100 times, stopping as soon as the Dweller one block away has taken a
        // victim.
        for (int i = 0; i < 100 && !d.hasVictim(); i++) {
            server.tick();
        }
        assertTrue(d.holds(victim));

        // With the option false, all five frames from the carried victim go through. Switching it
        // on drops every frame.
        assertEquals(5, VoicechatHost.speak(victim, tone(5, -10)));
        DwellerConfig.VOICE_MUTED_WHILE_CARRIED.set(true);
        assertEquals(0, VoicechatHost.speak(victim, tone(5, -10)));
    }

    @Test
    void aLurkingDwellerPlaysAnotherPlayersVoice() {
        // A chance of 1 makes every check imitate, and turning mimic sounds off leaves only voice
        // playback in HEARD.
        DwellerConfig.MIMIC_CHANCE.set(1.0);
        DwellerConfig.MIMIC_SOUNDS.set(false);
        ServerPlayer owner = stand("Olly", -20, 0);
        ServerPlayer listener = stand("Lena", 18, 0); // the nearest, 18 blocks off: it imitates to her
        stand("Finn", 0, 37); // beyond the channel's 34 blocks
        VoicechatHost.speak(owner, tone(40, -10)); // 0.8 s: kept as a clip
        dweller(0, 0);
        VoicechatHost.HEARD.clear();
        server.tick(301); // its first imitation check
        assertEquals(List.of(listener), VoicechatHost.HEARD.stream().map(VoicechatHost.Heard::listener).toList());
        // The clip played is the whole 40-frame phrase, 38 400 samples.
        assertEquals(40 * 960, VoicechatHost.HEARD.get(0).samples());
    }

    @Test
    void aListenerWhoAloneHasSpokenHearsTheirOwnVoice() {
        DwellerConfig.MIMIC_CHANCE.set(1.0);
        DwellerConfig.MIMIC_SOUNDS.set(false);
        ServerPlayer listener = stand("Lena", 18, 0);
        // The only voice spoken is the listener's own, and it is still played back to her.
        VoicechatHost.speak(listener, tone(40, -10));
        dweller(0, 0);
        VoicechatHost.HEARD.clear();
        server.tick(301);
        assertEquals(List.of(listener), VoicechatHost.HEARD.stream().map(VoicechatHost.Heard::listener).toList());
    }

    @Test
    void shortPhrasesAndLoggedOutPlayersLeaveNoClip() {
        DwellerConfig.MIMIC_CHANCE.set(1.0);
        DwellerConfig.MIMIC_SOUNDS.set(false);
        ServerPlayer owner = stand("Olly", -20, 0);
        stand("Lena", 18, 0);
        VoicechatHost.HEARD.clear();
        VoicechatHost.speak(owner, tone(25, -10)); // 0.5 s: too short
        dweller(0, 0);
        server.tick(301);
        assertEquals(List.of(), VoicechatHost.HEARD);

        VoicechatHost.speak(owner, tone(40, -10));
        // Olly logs out after speaking and comes back. The second Dweller, placed at z -6, gets
        // its own 301 ticks, and still no clip is played.
        server.logout(owner);
        server.login("Olly", level, -19.5, 64, 0.5);
        dweller(0, -6);
        server.tick(301);
        assertEquals(List.of(), VoicechatHost.HEARD);
    }
}
