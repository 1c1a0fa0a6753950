// Stand-in for Minecraft's BlockGetter: read access to blocks, build height and ray casts against block shapes.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    default int getMinBuildHeight() { return -64; }
    default int getMaxBuildHeight() { return 320; }
    default boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }

    /** The first block shape (as the context picks them) that the segment meets, in 1/32-block steps. */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo(), d = to.subtract(from);
        // The stub samples points 1/32 block apart rather than walking every block the segment
        // crosses, as Minecraft does. A segment that only grazes a block's corner between samples
        // can therefore miss it.
        int steps = (int) Math.ceil(d.length() * 32);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(from.lerp(to, steps == 0 ? 0 : i / (double) steps));
            if (pos.equals(last)) continue;
            last = pos;
            for (AABB b : ctx.getBlockShape(getBlockState(pos), this, pos).toAabbs()) {
                AABB w = b.move(pos);
                Optional<Vec3> hit = w.clip(from, to);
                if (hit.isPresent()) return new BlockHitResult(hit.get(), face(w, hit.get(), d), pos, w.contains(from));
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(-d.x, -d.y, -d.z), BlockPos.containing(to));
    }

    private static Direction face(AABB b, Vec3 hit, Vec3 d) {
        double e = 1.0E-6;
        if (d.x > 0 && Math.abs(hit.x - b.minX) < e) return Direction.WEST;
        if (d.x < 0 && Math.abs(hit.x - b.maxX) < e) return Direction.EAST;
        if (d.y > 0 && Math.abs(hit.y - b.minY) < e) return Direction.DOWN;
        if (d.y < 0 && Math.abs(hit.y - b.maxY) < e) return Direction.UP;
        if (d.z > 0 && Math.abs(hit.z - b.minZ) < e) return Direction.NORTH;
        return d.z < 0 ? Direction.SOUTH : Direction.getNearest(-d.x, -d.y, -d.z);
    }
}
