package dev.belbero.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Line of sight that tells glass apart: whether a segment is open, passes
 * through glass (windows), or is blocked by a solid block.
 */
public final class GlassLos {

    public enum Result { OPEN, GLASS, BLOCKED }

    /** Glass blocks and panes, plain and stained (vanilla ids end in glass / glass_pane). */
    public static boolean isGlass(BlockState state) {
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return path.endsWith("glass") || path.endsWith("glass_pane");
    }

    /**
     * Walks the blocks the segment {@code from}-{@code to} passes through, in
     * order: a block with collision that is not glass makes it BLOCKED, glass
     * crossed makes it GLASS, otherwise OPEN.
     */
    public static Result trace(Level level, Vec3 from, Vec3 to) {
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        // Step of the segment parameter t (0..1) per block along each axis, and t at the next boundary.
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;

        Result result = Result.OPEN;
        int steps = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (isGlass(state)) {
                result = Result.GLASS;
            } else if (!state.getCollisionShape(level, pos).isEmpty()) {
                return Result.BLOCKED;
            }
            if (tx <= ty && tx <= tz) {
                x += sx;
                tx += tdx;
            } else if (ty <= tz) {
                y += sy;
                ty += tdy;
            } else {
                z += sz;
                tz += tdz;
            }
        }
        return result;
    }

    private GlassLos() {}
}
