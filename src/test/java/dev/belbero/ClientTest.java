/*
 * Runs the server and an integrated client together, one server tick, one client tick and one
 * frame per step, and checks what a player sees, hears and can press while a Dweller hunts,
 * carries or hangs him: HUD text, the red bar, the full-screen fill, camera type, field of view
 * and roll, hidden hands, music, heartbeat, the help, carry-switch and attack keys, and what got
 * rendered. Each test calls world() first, which lays the floor and binds the client to Alex. The
 * carry overload of hunting() zeroes all weights but one, so the carry mode and hanging kind are
 * fixed rather than random. until() steps until a condition holds, and seen gathers rendered
 * states across every step for the renderer test.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belbero.client.HangOverlay;
import dev.belbero.entity.CarryMode;
import dev.belbero.entity.CorpseEntity;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.entity.VictimSeatEntity.Kind;
import dev.belbero.registry.ModEffects;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The HUD, camera, fear sounds, keys (help, carry switch, kick) and rendering,
 * the server and the integrated client running together. Config values set here are re-read from the
 * file by the loader before each test.
 */
class ClientTest extends GameTestBase {

    /**
     * Hand list in main-then-off order, compared with cancelledHands when both hands are hidden.
     */
    private static final List<InteractionHand> BOTH = List.of(InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND);
    /**
     * Unset until world() runs, so step() and the HUD helpers need world() first; the renderer
     * test rebinds it to Eve.
     */
    private Minecraft mc;
    /** What the client's frames rendered: Dweller states and carry modes, seat kinds, entity types. */
    private final Set<Object> seen = new HashSet<>();

    /**
     * Asks for the client side as well, so mc can be started against the running server.
     */
    @Override
    protected Dist dist() {
        return Dist.CLIENT;
    }

    /** A stone floor with Alex on it, the client bound to him. */
    private ServerPlayer world() {
        // The 91 by 91 floor at y 63 puts players at y 64, and its ±45 extent matches the 45-block
        // search in hunting().
        fill(-45, 63, -45, 45, 63, 45, Blocks.STONE.defaultBlockState());
        ServerPlayer alex = join("Alex", 0.5, 64, 0.5);
        // Has to follow join, since the client is bound to an existing player.
        mc = Minecraft.start(server, alex);
        return alex;
    }

    /** One server tick, one client tick, one frame. */
    private void step() {
        // The server ticks first, then the client, then a frame at partial tick 0.5.
        server.tick();
        mc.tick();
        mc.frame(0.5F);
        // A Dweller adds its state, a seat its kind, anything else its entity type; a Dweller with
        // a victim also adds its carry mode, which is what the containsAll checks below look for.
        for (Entity e : mc.rendered) {
            seen.add(e instanceof DwellerEntity d ? d.getDwellerState()
                    : e instanceof VictimSeatEntity s ? s.getKind() : e.getType());
            if (e instanceof DwellerEntity d && d.hasVictim()) {
                seen.add(d.getCarryMode());
            }
        }
    }

    private void until(BooleanSupplier done) {
        // done is checked before each step, so nothing steps if it already holds; the assertion
        // fails at attempt 1200, which is 60 seconds at 20 ticks a second.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 1200, "timed out");
            step();
        }
    }

    /** `/dweller spawn` near the player, who then speaks: it comes to the noise, sees him and hunts. */
    private DwellerEntity hunting(ServerPlayer p) {
        console("dweller spawn " + p.getName().getString());
        // One step lets the spawned Dweller exist before the chat line gives it a noise to come
        // to.
        step();
        p.chat("hello?");
        // Takes the first Dweller within 45 blocks; in these tests only the spawned one is there.
        return level.getEntitiesOfClass(DwellerEntity.class, p.getBoundingBox().inflate(45)).get(0);
    }

    /** Every carry in that mode; with a kind, planned to end hanging that way under a ceiling laid after the spawn. */
    private DwellerEntity hunting(ServerPlayer p, int mode, Kind kind) {
        // Exactly one carry weight is 1, so mode 2, for example, leaves only WEIGHT_DRAG_ARMS set
        // and every carry drags by the arms.
        DwellerConfig.WEIGHT_CRADLE.set(mode == 0 ? 1 : 0);
        DwellerConfig.WEIGHT_SHOULDERS.set(mode == 1 ? 1 : 0);
        DwellerConfig.WEIGHT_DRAG_ARMS.set(mode == 2 ? 1 : 0);
        DwellerConfig.WEIGHT_DRAG_ANKLES.set(mode == 3 ? 1 : 0);
        DwellerConfig.CARRY_SECONDS.set(2);
        // Chance 1 with a kind and 0 without, so a null kind never hangs; the four hang weights
        // below pick that kind the same way as the carry weights.
        DwellerConfig.HANG_CHANCE.set(kind == null ? 0.0 : 1.0);
        DwellerConfig.WEIGHT_HANG_HOOK.set(kind == Kind.HOOK ? 1 : 0);
        DwellerConfig.WEIGHT_HANG_NOOSE.set(kind == Kind.NOOSE ? 1 : 0);
        DwellerConfig.WEIGHT_HANG_WRISTS.set(kind == Kind.WRISTS ? 1 : 0);
        DwellerConfig.WEIGHT_HANG_ANKLES.set(kind == Kind.ANKLES ? 1 : 0);
        DwellerEntity d = hunting(p);
        if (kind != null) {
            // A ceiling at y 69 leaves y 64 to 68 open above the floor.
            fill(-45, 69, -45, 45, 69, 45, Blocks.STONE.defaultBlockState());
        }
        return d;
    }

    private VictimSeatEntity hung(ServerPlayer p, Kind kind) {
        // Mode 0, the cradle carry, before the hang.
        hunting(p, 0, kind);
        until(() -> p.getVehicle() instanceof VictimSeatEntity);
        return (VictimSeatEntity) p.getVehicle();
    }

    private List<SoundInstance> played(SoundEvent sound) {
        // Counts every play of that sound, matched by location, over the whole test.
        return mc.getSoundManager().played.stream().filter(s -> s.getLocation().equals(sound.getLocation())).toList();
    }

    /** The alpha of the full-screen fill, 0 when none. */
    private int blackout() {
        // The alpha is the colour's top byte; the unsigned shift gives 255, not a negative number,
        // for 0xFF colours.
        return mc.gui.fills.stream().filter(f -> f.x2() == mc.gui.guiWidth() && f.y2() == mc.gui.guiHeight())
                .mapToInt(f -> f.color() >>> 24).max().orElse(0);
    }

    /** The width of the red progress fill of the HUD bar. */
    private int bar() {
        // Sums the widths of fills in exactly that red; 12 is one tenth below, so the full meter
        // is 120 wide.
        return mc.gui.fills.stream().filter(f -> f.color() == 0xFFC02020).mapToInt(f -> f.x2() - f.x1()).sum();
    }

    @Test
    void hudShowsTheScareThenTheStruggleMeterAndCountdownWhileCarried() {
        ServerPlayer alex = world();
        DwellerEntity d = hunting(alex);
        until(() -> alex.getVehicle() == d);
        assertEquals(1, played(ModSounds.JUMPSCARE.get()).size());
        // The newest blit is the jumpscare face; u 0 is the first frame.
        GuiGraphics.Blit face = mc.gui.blits.get(mc.gui.blits.size() - 1);
        assertEquals(BelbeRo.id("textures/gui/jumpscare.png"), face.texture());
        assertEquals(0F, face.u()); // mouth shut on the first tick
        step();
        assertEquals("Carried off... 24 s\nSneak or hit it to struggle!\n", mc.gui.allText());
        assertEquals(0, bar());
        alex.setShiftKeyDown(true);
        step();
        // One step holding sneak counts one struggle, and the bar shows it a step later.
        assertEquals(1, d.getStruggle());
        step();
        assertEquals(12, bar()); // one tenth of the meter
        // Some 33 steps later the scare face no longer draws.
        for (int i = 0; i < 33; i++) {
            step();
        }
        assertTrue(mc.gui.blits.isEmpty());
    }

    @Test
    void hudWhileHangingShowsProgressAndTheHelpKeyAndTheNooseDarkens() {
        ServerPlayer alex = world();
        // A 10-second fade is 200 ticks; the screen is sampled after 60 steps and again after 60
        // more.
        DwellerConfig.NOOSE_FADE_SECONDS.set(10);
        hung(alex, Kind.NOOSE);
        step();
        assertEquals("Sneak to wriggle free\nPress H to call for help\n", mc.gui.allText());
        assertEquals(0, bar());
        alex.setShiftKeyDown(true);
        step();
        step();
        assertTrue(bar() > 0);
        for (int i = 0; i < 60; i++) {
            step();
        }
        int dark = blackout();
        for (int i = 0; i < 60; i++) {
            step();
        }
        // Dark already past 10 and more than doubled 60 steps later.
        assertTrue(dark > 10 && blackout() > 2 * dark, dark + " then " + blackout());
    }

    @Test
    void cameraNarrowsOnTheHuntIsFirstPersonAndTurnedWhileCarriedAndRestoredAfter() {
        ServerPlayer alex = world();
        // Third person first, so its return after the escape can be checked.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // One struggle frees him, so holding sneak ends the carry.
        DwellerConfig.STRUGGLES_TO_ESCAPE.set(1);
        DwellerEntity d = hunting(alex, 0, null);
        until(() -> d.getDwellerState() == DwellerEntity.State.HUNT && d.distanceTo(alex) < 6);
        assertTrue(mc.fov < 66, "fov " + mc.fov);
        until(() -> alex.getVehicle() == d);
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        step();
        step();
        step();
        // A negative pitch looks up; the carry turned his view toward the Dweller.
        assertTrue(alex.getXRot() < -20, "looks up at it: " + alex.getXRot()); // turned once, sent to the server
        assertEquals(BOTH, mc.cancelledHands);
        // No hand geometry is drawn while carried.
        assertEquals(0, mc.handVertices);
        alex.setShiftKeyDown(true);
        until(() -> alex.getVehicle() == null);
        step();
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
    }

    @Test
    void musicStopsNearADwellerAndTheHeartbeatQuickensWhileCarried() {
        ServerPlayer alex = world();
        mc.getMusicManager().startPlaying(SoundEvents.FIRE_AMBIENT);
        step();
        assertNotNull(mc.getMusicManager().current());
        DwellerEntity d = hunting(alex);
        // Within 27 blocks the music is stopped, and further starts are ignored.
        until(() -> d.distanceTo(alex) < 27);
        step();
        assertNull(mc.getMusicManager().current());
        assertTrue(mc.getSoundManager().stops.contains("MUSIC *"));
        mc.getMusicManager().startPlaying(SoundEvents.FIRE_AMBIENT);
        assertNull(mc.getMusicManager().current()); // swallowed while silent
        until(() -> alex.getVehicle() == d);
        // 400 steps is 20 seconds carried; more than 20 beats are expected and the last pitched
        // over 0.3 above the first.
        for (int i = 0; i < 400; i++) {
            step();
        }
        List<SoundInstance> beats = played(ModSounds.HEARTBEAT.get());
        assertTrue(beats.size() > 20, beats.size() + " beats");
        assertTrue(beats.get(beats.size() - 1).getPitch() > beats.get(0).getPitch() + 0.3F);
    }

    @Test
    void helpKeyWhileHangingTellsPlayersInRangeAndADwellerHearsIt() {
        ServerPlayer alex = world();
        VictimSeatEntity seat = hung(alex, Kind.ANKLES);
        step();
        // Hanging by the ankles rolls the view 180 degrees, within 3.
        assertEquals(180F, mc.cameraRoll, 3F); // upside down in first person
        assertEquals(BOTH, mc.cancelledHands);
        // Bob stands 20 blocks west of the seat along x, so the message places Alex 20 blocks
        // east.
        ServerPlayer bob = join("Bob", seat.getX() - 20, 64, seat.getZ());
        // Range 100 reaches a Dweller spawned near Bob, 20 blocks off.
        DwellerConfig.HELP_NOISE_RANGE.set(100);
        console("dweller spawn Bob");
        // Picks one still lurking; the Dweller that hung Alex is not in that state.
        DwellerEntity other = level.getEntitiesOfClass(DwellerEntity.class, bob.getBoundingBox().inflate(45))
                .stream().filter(e -> e.getDwellerState() == DwellerEntity.State.LURK).findFirst().orElseThrow();
        HangOverlay.HELP.press();
        step();
        assertEquals("Alex cries for help, 20 blocks east", text(bob.messages.subList(bob.messages.size() - 1,
                bob.messages.size())));
        assertEquals("You cry out for help!", text(alex.actionBar.subList(alex.actionBar.size() - 1,
                alex.actionBar.size())));
        assertTrue(other.getDwellerState() != DwellerEntity.State.LURK, "it heard: " + other.getDwellerState());
        int told = bob.messages.size();
        // A second press right away is under the cooldown and tells no one.
        HangOverlay.HELP.press();
        step();
        assertEquals(told, bob.messages.size()); // not again before the cooldown
    }

    @Test
    void switchKeyTogglesTheFriendCarryOnTheServerAndTellsTheCarrier() {
        ServerPlayer alex = world();
        ServerPlayer bob = join("Bob", 1.5, 64, 0.5);
        ModEffects.loseLeg(bob, HumanoidArm.LEFT); // as a meal leaves him
        // Sneaking while using Bob, who lost a leg, puts him on a seat carried by Alex.
        alex.setShiftKeyDown(true);
        alex.interactOn(bob, InteractionHand.MAIN_HAND);
        alex.setShiftKeyDown(false);
        VictimSeatEntity seat = (VictimSeatEntity) bob.getVehicle();
        step();
        assertEquals(VictimSeatEntity.CarryStyle.CRADLE, seat.getStyle());
        HangOverlay.SWITCH_CARRY.press();
        step();
        assertEquals(VictimSeatEntity.CarryStyle.SHOULDERS, seat.getStyle());
        assertEquals("Carrying over the shoulders", alex.actionBar.get(alex.actionBar.size() - 1).getString());
        assertEquals(BOTH, mc.cancelledHands);
        assertTrue(mc.handVertices > 0); // the carrying arms are drawn instead
        HangOverlay.SWITCH_CARRY.press();
        step();
        // Only one step after the last switch, so it is refused; after 15 more it works.
        assertEquals(VictimSeatEntity.CarryStyle.SHOULDERS, seat.getStyle()); // too soon after the last
        for (int i = 0; i < 15; i++) {
            step();
        }
        HangOverlay.SWITCH_CARRY.press();
        step();
        assertEquals(VictimSeatEntity.CarryStyle.CRADLE, seat.getStyle());
        assertEquals("Carrying in the arms", alex.actionBar.get(alex.actionBar.size() - 1).getString());
        alex.setShiftKeyDown(true); // held: put down
        until(() -> !bob.isPassenger());
        alex.setShiftKeyDown(false);
        step();
        assertEquals(List.of(), mc.cancelledHands); // the carrier's client carries no more
    }

    @Test
    void attackKeyWhileCarriedKicks() {
        ServerPlayer alex = world();
        DwellerEntity d = hunting(alex);
        until(() -> alex.getVehicle() == d);
        // The first kick leaves the count at 2 of 10.
        mc.options.keyAttack.press();
        step();
        assertEquals(2, d.getStruggle());
        assertEquals("Struggling... 2/10", alex.actionBar.get(alex.actionBar.size() - 1).getString());
        mc.options.keyAttack.press();
        step();
        assertEquals(2, d.getStruggle()); // at most one kick in 10 ticks
        // Once the 10-tick gap has passed a press still adds nothing, since kicks are off.
        DwellerConfig.KICK_ENABLED.set(false);
        for (int i = 0; i < 10; i++) {
            step();
        }
        mc.options.keyAttack.press();
        step();
        assertEquals(2, d.getStruggle());
    }

    @Test
    void handsHideOnlyWhenLostOrHeldUpAndTheScareCanBeTurnedOff() {
        ServerPlayer alex = world();
        // Only the lost right arm's main hand is hidden outside a carry.
        ModEffects.loseArm(alex, HumanoidArm.RIGHT); // as a meal leaves him
        DwellerConfig.GRAB_SCREAMER.set(false);
        step();
        assertEquals(List.of(InteractionHand.MAIN_HAND), mc.cancelledHands);
        // Mode 3, dragged by the ankles, which leaves the hands as they were.
        DwellerEntity d = hunting(alex, 3, null);
        until(() -> alex.getVehicle() == d);
        step();
        assertEquals(List.of(InteractionHand.MAIN_HAND), mc.cancelledHands); // dragged by the ankles: hands show
        assertTrue(played(ModSounds.JUMPSCARE.get()).isEmpty() && mc.gui.blits.isEmpty());
    }

    /** Carry mode k and hanging kind k (0..3), or an escape and then a meal that leaves a corpse (4), seen by Eve above. */
    @ParameterizedTest
    @ValueSource(ints = {0, 1, 2, 3, 4})
    void renderersDrawEveryStateCarryModeAndHangingKind(int k) {
        ServerPlayer alex = world();
        // A block at y 89 for Eve to stand on; pitch 90 looks straight down on the scene.
        level.setBlock(new BlockPos(0, 89, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer eve = join("Eve", 0.5, 90, 0.5);
        eve.setXRot(90F);
        // Rebinds the client to Eve, so rendering is from her view.
        mc = Minecraft.start(server, eve);
        // Only the kill weight is set, so each meal kills, and with one second of feeding a corpse
        // comes quickly.
        DwellerConfig.WEIGHT_KILL.set(1);
        DwellerConfig.WEIGHT_LOSE_ARM.set(0);
        DwellerConfig.WEIGHT_MAUL.set(0);
        DwellerConfig.WEIGHT_LOSE_LEG.set(0);
        DwellerConfig.FEED_SECONDS.set(1);
        // k 0 to 3 pick the kind by ordinal; k 4 gives null and carry mode 0, since 4 % 4 is 0.
        Kind kind = k < 4 ? Kind.values()[k] : null;
        hunting(alex, k % 4, kind);
        if (kind == null) {
            // One struggle and no grab cooldown: sneaking once carried frees him, and the test
            // then waits for a corpse within 60 blocks of Eve.
            DwellerConfig.STRUGGLES_TO_ESCAPE.set(1);
            DwellerConfig.GRAB_COOLDOWN_AFTER_ESCAPE_SECONDS.set(0);
            until(alex::isPassenger);
            alex.setShiftKeyDown(true);
        }
        until(() -> kind != null ? alex.getVehicle() instanceof VictimSeatEntity
                : !level.getEntitiesOfClass(CorpseEntity.class, eve.getBoundingBox().inflate(60)).isEmpty());
        // 20 more steps so the last states are rendered too.
        for (int i = 0; i < 20; i++) {
            step();
        }
        assertTrue(seen.containsAll(List.of(DwellerEntity.State.LURK, DwellerEntity.State.INVESTIGATE,
                DwellerEntity.State.ROAR, DwellerEntity.State.HUNT, DwellerEntity.State.CARRY, DwellerEntity.State.FLEE,
                CarryMode.values()[k % 4], EntityType.PLAYER)), seen.toString());
        assertTrue(seen.containsAll(kind != null ? List.of(DwellerEntity.State.HANG, kind) : List.of(
                DwellerEntity.State.STUNNED, DwellerEntity.State.FEED, ModEntities.CORPSE.get())), seen.toString());
        // At least one render type used the blood texture.
        assertTrue(mc.renderTypes.stream().anyMatch(t -> t.texture.equals(BelbeRo.id("textures/entity/blood.png"))));
    }
}
