/*
 * Exercises world-level helpers: the on/off switch, the preset and per-player tallies surviving a
 * restart; glass-aware sight-line tracing; the timed snuffing of lights around a point; and the
 * mimic's record of other players' sounds and chat. Tests that change DwellerConfig values put
 * them back in finally blocks, because the server and config are shared between tests.
 */
package dev.belbero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belbero.util.DifficultyScaling;
import dev.belbero.util.DwellerSettings;
import dev.belbero.util.GlassLos;
import dev.belbero.util.LightSnuffer;
import dev.belbero.util.MimicBank;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The world's settings and tallies, glass sight lines, the light snuffer, the mimic's memory. */
class UtilTest extends GameTestBase {

    @Test
    void switchPresetAndTalliesComeBackAfterARestart() {
        // The tallies set up here are Sam grabbed twice, Alex grabbed once and hung once. The
        // disabled flag and the EASY preset are set by command before the restart.
        ServerPlayer alex = join("Alex", 0, 64, 0);
        ServerPlayer sam = join("Sam", 4, 64, 0);
        console("dweller disable");
        console("dweller preset easy");
        DwellerSettings.count(sam, DwellerSettings.Stat.GRABBED);
        DwellerSettings.count(sam, DwellerSettings.Stat.GRABBED);
        DwellerSettings.count(alex, DwellerSettings.Stat.GRABBED);
        DwellerSettings.count(alex, DwellerSettings.Stat.HUNG);
        DifficultyScaling.setOverride("NIGHTMARE");
        restart();
        // Only the start of the status line is compared, so any text after the preset name, such
        // as an override, goes unchecked.
        assertTrue(console("dweller status").startsWith("The Dweller is disabled. Dwellers alive: 0. EASY"));
        // Alex joins again before the stats command looks him up by name.
        join("Alex", 0, 64, 0);
        assertEquals("Alex: grabbed 1, escaped 0, killed 0, maimed 0, hung 1, rescued 0, Dwellers slain 0",
                console("dweller stats Alex"));
        // Sam, with 2 grabs, is listed above Alex, with 1.
        assertEquals("The Dweller's top ten:\n1. Sam: grabbed 2, killed 0, rescued 0\n"
                + "2. Alex: grabbed 1, killed 0, rescued 0", console("dweller top"));
        console("dweller enable");
        // Enabling by command shows up through isEnabled for this level.
        assertTrue(DwellerSettings.isEnabled(level));
    }

    @Test
    void glassLosTellsOpenWindowAndWall() {
        // Both ends sit at y 65.5, so the trace runs through the block row at y 65, along x from
        // 0.5 to 8.5.
        Vec3 from = new Vec3(0.5, 65.5, 0.5);
        Vec3 to = new Vec3(8.5, 65.5, 0.5);
        assertEquals(GlassLos.Result.OPEN, GlassLos.trace(level, from, to));
        // A pane at x 4 turns the result from OPEN to GLASS. Stone at x 6 beyond it makes the
        // result BLOCKED.
        level.setBlock(new BlockPos(4, 65, 0), Blocks.GLASS_PANE.defaultBlockState(), 3);
        assertEquals(GlassLos.Result.GLASS, GlassLos.trace(level, from, to));
        level.setBlock(new BlockPos(6, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(GlassLos.Result.BLOCKED, GlassLos.trace(level, from, to));
        // Traced the other way, the stone comes before the pane, and the result is still BLOCKED.
        assertEquals(GlassLos.Result.BLOCKED, GlassLos.trace(level, to, from));
    }

    @Test
    void lightsGoOutAndComeBackAfterTheLastDisturbance() {
        // The stone floor gives the torches and campfire a block to stand on.
        fill(-8, 63, -8, 8, 63, 8, Blocks.STONE.defaultBlockState());
        BlockPos torch = new BlockPos(2, 64, 0);
        BlockPos campfire = new BlockPos(-2, 64, 0);
        // Around the centre (0, 64, 0), the torch, campfire and soul torch are each 2 blocks off.
        // The far torch is 8 off, outside the radius of 4 set below.
        BlockPos kept = new BlockPos(0, 64, 2);
        BlockPos far = new BlockPos(0, 64, 8);
        level.setBlock(torch, Blocks.TORCH.defaultBlockState(), 3);
        level.setBlock(campfire, Blocks.CAMPFIRE.defaultBlockState(), 3);
        level.setBlock(kept, Blocks.SOUL_TORCH.defaultBlockState(), 3);
        level.setBlock(far, Blocks.TORCH.defaultBlockState(), 3);
        DwellerConfig.LIGHTS_RADIUS.set(4);
        DwellerConfig.LIGHTS_NEVER_TOUCH.set(List.of("minecraft:soul_torch"));
        try {
            // With the flag false, the torch goes out and is back within 8 ticks.
            LightSnuffer.disturb(level, BlockPos.ZERO.above(64), false);
            assertTrue(level.getBlockState(torch).isAir());
            server.tick(8);
            assertTrue(level.getBlockState(torch).is(Blocks.TORCH));

            // With the flag true, the torch and campfire go out. The soul torch is spared by the
            // never-touch list, and the far torch is outside the radius.
            LightSnuffer.disturb(level, BlockPos.ZERO.above(64), true);
            assertTrue(level.getBlockState(torch).isAir());
            assertFalse(level.getBlockState(campfire).getValue(BlockStateProperties.LIT));
            assertTrue(level.getBlockState(kept).is(Blocks.SOUL_TORCH));
            assertTrue(level.getBlockState(far).is(Blocks.TORCH));
            // A second disturbance 100 ticks later restarts the wait. The torch is still gone 159
            // ticks after it and back by 161, so lights return only after the last disturbance.
            server.tick(100);
            LightSnuffer.disturb(level, BlockPos.ZERO.above(64), true);
            server.tick(159);
            assertTrue(level.getBlockState(torch).isAir());
            server.tick(2);
            assertTrue(level.getBlockState(torch).is(Blocks.TORCH));
            assertTrue(level.getBlockState(campfire).getValue(BlockStateProperties.LIT));
        } finally {
            // Resets both values to 14 and an empty list however the test ends.
            DwellerConfig.LIGHTS_RADIUS.set(14);
            DwellerConfig.LIGHTS_NEVER_TOUCH.set(List.of());
        }
    }

    @Test
    void mimicHandsOutOnlyAnotherFarPlayersFreshRecords() {
        fill(-40, 63, -2, 40, 63, 2, Blocks.STONE.defaultBlockState());
        // Walker starts 30 blocks east of Listener on the stone strip.
        ServerPlayer walker = join("Walker", 30.5, 64, 0.5);
        ServerPlayer listener = join("Listener", 0.5, 64, 0.5);
        // Twenty ticked moves of 0.3 blocks carry Walker about 6 blocks further east. The small
        // downward push keeps him on the floor.
        for (int i = 0; i < 20; i++) {
            walker.move(net.minecraft.world.entity.MoverType.SELF, new Vec3(0.3, -0.1, 0));
            server.tick();
        }
        walker.chat("anyone there?");
        // For Listener, Walker's footsteps are another far player's records. The first record's
        // sound path ends in ".step".
        List<MimicBank.Rec> steps = MimicBank.recent(level, listener, MimicBank.Kind.STEP);
        assertFalse(steps.isEmpty());
        assertTrue(steps.get(0).sound().getLocation().getPath().endsWith(".step"));
        assertEquals(new MimicBank.Chat("Walker", "anyone there?"), MimicBank.pickChat(level, listener));
        // A sound outside the registry (a player head's own note block sound) is no step, door or chest.
        level.playSound(null, 0.5, 64, 0.5, SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("custom", "head.bell")), SoundSource.RECORDS, 1, 1);
        // Asked for by Walker himself, none of his own steps come back, and the custom sound added
        // no STEP or DOOR record.
        assertTrue(MimicBank.recent(level, walker, MimicBank.Kind.STEP).isEmpty());
        assertTrue(MimicBank.recent(level, listener, MimicBank.Kind.DOOR).isEmpty());

        // At 10 blocks Walker is too near, so no steps and no chat are handed out.
        walker.teleportTo(10.5, 64, 0.5);
        assertTrue(MimicBank.recent(level, listener, MimicBank.Kind.STEP).isEmpty());
        assertNull(MimicBank.pickChat(level, listener));
        server.logout(walker);
        // After logging back in to the Nether at the same spot, his steps count again, so another
        // dimension counts as far. His records also survived the logout.
        walker = server.login("Walker", server.getLevel(Level.NETHER), 10.5, 64, 0.5);
        assertFalse(MimicBank.recent(level, listener, MimicBank.Kind.STEP).isEmpty());

        // Chat said while suppression is on is not recorded, so Walker is offered nothing from
        // Listener.
        MimicBank.suppress(true);
        listener.chat("only me");
        MimicBank.suppress(false);
        assertNull(MimicBank.pickChat(level, walker));
        // With one minute of memory, 1201 ticks (just over 60 s at 20 ticks a second) age out
        // every record.
        DwellerConfig.MIMIC_CLIP_MEMORY_MINUTES.set(1);
        try {
            server.tick(1201);
            assertTrue(MimicBank.recent(level, listener, MimicBank.Kind.STEP).isEmpty());
            assertNull(MimicBank.pickChat(level, listener));
        } finally {
            DwellerConfig.MIMIC_CLIP_MEMORY_MINUTES.set(10);
        }
    }
}
