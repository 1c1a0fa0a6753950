// Stand-in for Minecraft's DefaultRandomPos: samples a standable spot around the mob, toward or away from a point.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int radius, int yRange) {
        return sample(mob, radius, yRange, null, Math.PI);
    }

    @Nullable
    public static Vec3 getPosTowards(PathfinderMob mob, int radius, int yRange, Vec3 towards, double maxAngle) {
        return sample(mob, radius, yRange, towards.subtract(mob.position()), maxAngle);
    }

    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int radius, int yRange, Vec3 avoid) {
        return sample(mob, radius, yRange, mob.position().subtract(avoid), Math.PI / 2.0);
    }

    /** Ten tries: a random bearing (within maxAngle of dir) and distance, then the standable y nearest the mob's. */
    @Nullable
    static Vec3 sample(PathfinderMob mob, int radius, int yRange, @Nullable Vec3 dir, double maxAngle) {
        RandomSource r = mob.getRandom();
        double base = dir == null || dir.horizontalDistanceSqr() < 1.0E-6 ? r.nextDouble() * Math.PI * 2.0
                : Math.atan2(dir.z, dir.x);
        double spread = dir == null || dir.horizontalDistanceSqr() < 1.0E-6 ? Math.PI : maxAngle;
        PathfindingContext ctx = new PathfindingContext(mob.level(), mob);
        int height = Math.max(1, Mth.ceil(mob.getBbHeight()));
        // Returns the first standable spot found in ten tries; Minecraft's keeps the best-scored
        // spot by walk target value and respects the mob's home restriction.
        for (int i = 0; i < 10; i++) {
            double angle = base + (r.nextDouble() * 2.0 - 1.0) * spread;
            double dist = 1.0 + Math.sqrt(r.nextDouble()) * (radius - 1.0);
            int x = Mth.floor(mob.getX() + Math.cos(angle) * dist);
            int z = Mth.floor(mob.getZ() + Math.sin(angle) * dist);
            for (int k = 0; k <= 2 * yRange; k++) {
                int dy = (k + 1) / 2 * (k % 2 == 0 ? -1 : 1);
                BlockPos p = new BlockPos(x, mob.getBlockY() + dy, z);
                if (standable(mob, ctx, p, height)) { return Vec3.atBottomCenterOf(p); }
            }
        }
        return null;
    }

    private static boolean standable(PathfinderMob mob, PathfindingContext ctx, BlockPos p, int height) {
        BlockPos below = p.below();
        if (ctx.getBlockState(below).getCollisionShape(mob.level(), below).isEmpty()) { return false; }
        for (int y = 0; y < height; y++) {
            BlockPos q = p.above(y);
            if (!ctx.getBlockState(q).getCollisionShape(mob.level(), q).isEmpty()
                    || mob.getNavigation().getNodeEvaluator().getPathType(ctx, q.getX(), q.getY(), q.getZ()) == PathType.BLOCKED) {
                return false;
            }
        }
        return true;
    }
}
