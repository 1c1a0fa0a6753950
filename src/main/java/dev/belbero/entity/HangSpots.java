package dev.belbero.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Finds a place for the Dweller to hang from: the underside of a ceiling, with
 * solid ground within reach beneath it. Logs and leaves score above other
 * ceilings, and only a spot the Dweller can path to is taken.
 */
public final class HangSpots {
    /**
     * @param ceiling the block the Dweller hangs from
     * @param floorY  the top of the floor below
     * @param stand   where it walks to beneath the spot
     * @param score   higher is better
     */
    public record Spot(BlockPos ceiling, double floorY, BlockPos stand, int score) {}

    /**
     * Samples random columns around {@code dweller} for a reachable hanging
     * spot; {@code null} if none was found.
     */
    @Nullable
    public static Spot find(ServerLevel level, DwellerEntity dweller) {
        BlockPos origin = dweller.blockPosition();
        RandomSource r = level.random;
        Spot best = null;
        int pathChecks = 0;

        // Sampling stops after 140 columns or 14 path computations, whichever comes first.
        for (int attempt = 0; attempt < 140 && pathChecks < 14; attempt++) {
            double angle = r.nextDouble() * Math.PI * 2;
            // Columns are 3 to 21 blocks from the Dweller, at a random bearing.
            double dist = 3 + r.nextDouble() * 18;
            int x = origin.getX() + (int) Math.round(Math.cos(angle) * dist);
            int z = origin.getZ() + (int) Math.round(Math.sin(angle) * dist);

            // Scanning top-down from 10 above to 8 below tries the highest ceiling in each column
            // first.
            for (int y = origin.getY() + 10; y >= origin.getY() - 8; y--) {
                BlockPos c = new BlockPos(x, y, z);
                if (!isCeiling(level, c)) {
                    continue;
                }
                // Enough room to hang without clipping up into things.
                if (!clear(level, c.below(1)) || !clear(level, c.below(2)) || !clear(level, c.below(3))) {
                    continue;
                }
                // A real floor within reach beneath it.
                BlockPos floor = null;
                // Blocks 1 to 3 below are already clear, so a floor at k=4 leaves exactly a
                // three-block gap.
                for (int k = 4; k <= 11; k++) {
                    BlockPos q = c.below(k);
                    BlockState s = level.getBlockState(q);
                    if (s.isFaceSturdy(level, q, Direction.UP)) {
                        floor = q;
                        break;
                    }
                    // A solid block without a sturdy top ends the search and rejects the column at
                    // this height.
                    if (!clear(level, q)) {
                        break; // a mid-air obstruction — not this one
                    }
                }
                if (floor == null) {
                    continue;
                }

                // Count clear horizontal neighbours at the Dweller's height.
                int open = 0;
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    if (clear(level, c.below(1).relative(d)) && clear(level, c.below(2).relative(d))) {
                        open++;
                    }
                }
                // At least 3 of the 4 sides must be clear at both hanging heights.
                if (open < 3) {
                    continue;
                }

                // Prefer logs and leaves, and ceilings hidden from the sky.
                int score = 10 + r.nextInt(8);
                BlockState cs = level.getBlockState(c);
                if (cs.is(BlockTags.LOGS)) {
                    score += 28;
                } else if (cs.is(BlockTags.LEAVES)) {
                    score += 22;
                }
                if (!level.canSeeSky(c)) {
                    score += 14;
                }
                score += open * 2;

                // Candidates that can't beat the best skip the path check, and ties keep the
                // earlier spot.
                if (best != null && score <= best.score()) {
                    continue;
                }
                BlockPos stand = floor.above();
                pathChecks++;
                Path path = dweller.getNavigation().createPath(stand, 1);
                if (path != null && path.canReach()) {
                    // floorY is the top face of the floor block, its Y plus one.
                    best = new Spot(c.immutable(), floor.getY() + 1.0, stand.immutable(), score);
                    // One spot per column is plenty; move on to the next bearing.
                    break;
                }
            }
        }
        return best;
    }

    private static boolean isCeiling(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // Fluid-filled blocks are never ceilings.
        if (!s.getFluidState().isEmpty()) {
            return false;
        }
        // Logs and leaves count even without a sturdy underside.
        if (s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS)) {
            return true;
        }
        // Other blocks need a sturdy underside and must not be impermeable or a trapdoor.
        return s.isFaceSturdy(level, pos, Direction.DOWN)
            && !s.is(BlockTags.IMPERMEABLE)
            && !s.is(BlockTags.TRAPDOORS);
    }

    private static boolean clear(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // A clear block has no collision shape and no fluid.
        return s.getCollisionShape(level, pos).isEmpty() && s.getFluidState().isEmpty();
    }

    private HangSpots() {
    }
}
