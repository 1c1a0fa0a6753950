/*
 * Places blood blocks on floors found by scanning downward from a point, and only when
 * BLOOD_DECALS is on. drop finds the floor under one point and places a block on top of it. splash
 * scatters several drop calls across a disc, so each stain in a splash succeeds or fails
 * independently.
 */
package dev.belbero.util;

import dev.belbero.DwellerConfig;
import dev.belbero.block.BloodBlock;
import dev.belbero.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Lays {@link BloodBlock} on the ground beneath a bleeding point. Server-side only.
 */
public final class BloodDecals {

    /** Try to drop a single stain under {@code pos}; {@code true} if it took. */
    public static boolean drop(ServerLevel level, Vec3 pos) {
        if (!DwellerConfig.BLOOD_DECALS.get()) return false;
        // Scans from the block containing pos; with maxDrop 4 the scan tests five cells.
        BlockPos floor = findFloor(level, BlockPos.containing(pos), 4);
        if (floor == null) return false;
        // The stain goes into the open cell above the sturdy block.
        return place(level, floor.above(), level.random);
    }

    /** Paint a scattered pool around {@code center}. */
    public static void splash(ServerLevel level, Vec3 center, double radius, int count) {
        if (!DwellerConfig.BLOOD_DECALS.get()) return;
        RandomSource r = level.random;
        // Count is scaled by BLOOD_AMOUNT here; for example, count 2 and amount 1.5 give 3
        // attempts. A result that rounds to 0 places nothing.
        int n = (int) Math.round(count * DwellerConfig.BLOOD_AMOUNT.get());
        for (int i = 0; i < n; i++) {
            double angle = r.nextDouble() * Math.PI * 2.0;
            // The square root spreads points evenly over the disc's area instead of bunching them
            // at the centre.
            double dist = Math.sqrt(r.nextDouble()) * radius;
            drop(level, center.add(Math.cos(angle) * dist, 0.0, Math.sin(angle) * dist));
        }
    }

    private static BlockPos findFloor(ServerLevel level, BlockPos from, int maxDrop) {
        BlockPos p = from;
        for (int i = 0; i <= maxDrop; i++) {
            BlockPos below = p.below();
            // A floor needs a sturdy upward face, with air or a replaceable, fluid-free state in
            // the cell above it.
            if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                    && canHold(level.getBlockState(p))) {
                return below;
            }
            p = below;
        }
        return null;
    }

    private static boolean canHold(BlockState state) {
        return (state.isAir() || state.canBeReplaced()) && state.getFluidState().isEmpty();
    }

    private static boolean place(ServerLevel level, BlockPos pos, RandomSource r) {
        BlockState existing = level.getBlockState(pos);
        // An existing blood block may be overwritten, which rerolls its variant.
        if (!canHold(existing) && !existing.is(ModBlocks.BLOOD.get())) return false;
        BlockState blood = ModBlocks.BLOOD.get().defaultBlockState()
                .setValue(BloodBlock.VARIANT, r.nextInt(4));
        // Placement defers to the block's own survival rule at that position.
        if (!blood.canSurvive(level, pos)) return false;
        // Flag UPDATE_CLIENTS sends the change to clients without notifying neighbouring blocks.
        level.setBlock(pos, blood, Block.UPDATE_CLIENTS);
        return true;
    }

    private BloodDecals() {}
}
