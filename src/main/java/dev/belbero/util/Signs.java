package dev.belbero.util;

import dev.belbero.DwellerConfig;
import dev.belbero.block.BloodBlock;
import dev.belbero.block.ClawMarksBlock;
import dev.belbero.block.FootprintBlock;
import dev.belbero.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Places the Dweller's passive physical tells: claw marks, bloodstains and the
 * occasional footprint trail, each gated by its own config flag.
 */
public final class Signs {

    /**
     * Rakes claw marks onto walls near {@code center}: finds air faced by a
     * sturdy side wall with a floor within three blocks and stamps a randomly
     * chosen mark variant. {@code cavesOnly} skips open-sky spots.
     * Returns how many marks were placed.
     */
    public static int scatterClaws(ServerLevel level, BlockPos center, int radius,
                                   int count, boolean cavesOnly) {
        // A zero or negative count places nothing.
        if (!DwellerConfig.SIGNS_ENABLED.get() || count <= 0) return 0;
        RandomSource r = level.random;
        int placed = 0;
        // Up to 14 tries per wanted mark, so count 3 allows at most 42 attempts. The result can be
        // below count.
        for (int attempt = 0; attempt < count * 14 && placed < count; attempt++) {
            // radius must be zero or more, because a negative radius gives nextInt a non-positive
            // bound. The vertical offset spans -1..+3.
            BlockPos pos = center.offset(r.nextInt(2 * radius + 1) - radius,
                    r.nextInt(5) - 1, r.nextInt(2 * radius + 1) - radius);
            if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir()) continue;
            if (cavesOnly && level.canSeeSky(pos)) continue;

            // Walk out a random horizontal axis to find a wall to claw.
            Direction face = Direction.Plane.HORIZONTAL.getRandomDirection(r);
            BlockPos wall = null;
            for (int ofs = 1; ofs <= 9; ofs++) {
                BlockPos p = pos.relative(face, ofs);
                if (!level.isLoaded(p)) break;
                // Step back to the last air cell before the wall, so the mark sits against it. A
                // wall at distance 1 leaves pos where it was.
                if (!level.getBlockState(p).isAir()) { wall = p; pos = pos.relative(face, ofs - 1); break; }
            }
            // The wall side facing pos must be sturdy. Nine air cells, or reaching an unloaded
            // cell, means no wall.
            if (wall == null || !level.getBlockState(wall).isFaceSturdy(level, wall, face.getOpposite())) continue;
            if (!level.getBlockState(pos).isAir()) continue;
            // Need a floor within three blocks below.
            boolean floor = false;
            for (int d = 1; d <= 3; d++) {
                if (level.getBlockState(pos.below(d)).isFaceSturdy(level, pos.below(d), Direction.UP)) {
                    floor = true; break;
                }
            }
            if (!floor) continue;

            int roll = r.nextInt(100);
            // The weights are 22% for mark 0, 22% for 1, 18% for 2, 14% for 3, 12% for 4 and 12%
            // for 5. The chain is not in numeric order, so edit the thresholds with care.
            int mark = roll < 22 ? 0
                    : roll < 44 ? 1
                    : roll < 62 ? 2
                    : roll < 74 ? 5
                    : roll < 88 ? 3
                    : 4;
            BlockState state = ModBlocks.CLAW_MARKS.get().defaultBlockState()
                    .setValue(ClawMarksBlock.FACING, face.getOpposite())
                    .setValue(ClawMarksBlock.MARK, mark);
            // A failed survival check still uses up the attempt.
            if (!state.canSurvive(level, pos)) continue;
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            placed++;
        }
        return placed;
    }

    /** Drops a few dried bloodstains on the floor around {@code center}. */
    public static void scatterDriedBlood(ServerLevel level, BlockPos center, int radius, int count) {
        if (!DwellerConfig.SIGNS_ENABLED.get() || !DwellerConfig.BLOOD_DECALS.get()) return;
        RandomSource r = level.random;
        // count*4 is re-read every pass and count drops with each stain placed. For count 3, one
        // placed stain cuts the bound from 12 to 8.
        for (int i = 0; i < count * 4; i++) {
            if (count <= 0) break;
            // Vertical offset is -3..+1, biased downward toward floors.
            BlockPos pos = center.offset(r.nextInt(2 * radius + 1) - radius,
                    r.nextInt(5) - 3, r.nextInt(2 * radius + 1) - radius);
            if (!level.isLoaded(pos) || !level.getBlockState(pos).isAir()) continue;
            BlockPos below = pos.below();
            if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) continue;
            level.setBlock(pos, ModBlocks.BLOOD.get().defaultBlockState()
                    .setValue(BloodBlock.VARIANT, 4 + r.nextInt(4)), Block.UPDATE_CLIENTS);
            count--;
        }
    }

    /**
     * Stamps one footprint at {@code feet} for the given foot, if the track
     * flag is on and the spot is air and rests on a floor.
     */
    public static void track(ServerLevel level, Vec3 feet, float yaw, boolean leftFoot) {
        if (!DwellerConfig.TRACKS_ENABLED.get() || !DwellerConfig.SIGNS_ENABLED.get()) return;
        // The small lift makes feet at or just under a block top resolve to the cell above the
        // floor.
        BlockPos pos = BlockPos.containing(feet.x, feet.y + 0.1, feet.z);
        if (!level.getBlockState(pos).isAir()) return;
        BlockPos below = pos.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return;
        BlockState state = ModBlocks.FOOTPRINT.get().defaultBlockState()
                .setValue(FootprintBlock.FACING, Direction.fromYRot(yaw))
                .setValue(FootprintBlock.FOOT, leftFoot ? 1 : 0);
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    private Signs() {}
}
