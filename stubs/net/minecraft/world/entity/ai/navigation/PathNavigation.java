// Stand-in for Minecraft's PathNavigation: makes paths with its path finder and walks them through the move control.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    private int progressTick;
    private Vec3 progressPos = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = createPathFinder(Mth.floor(mob.getAttributeValue(Attributes.FOLLOW_RANGE) * 16.0));
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);
    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }

    /** A path toward the spot (the current one when it already goes there). */
    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        if (path != null && !path.isDone() && target.equals(path.getTarget())) { return path; }
        float range = (float) mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        return pathFinder.findPath(new PathfindingContext(level, mob), target.immutable(), range + 16.0F, accuracy);
    }

    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }
    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }

    public boolean moveTo(Entity entity, double speed) {
        Path p = createPath(entity, 1);
        return p != null && moveTo(p, speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null || newPath.getNodeCount() == 0) {
            path = null;
            return false;
        }
        speedModifier = speed;
        if (newPath != path) {
            path = newPath;
            progressTick = mob.tickCount;
            progressPos = mob.position();
        }
        return true;
    }

    @Nullable
    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }

    /** Passes the nodes reached, gives up when stuck, and heads for the next node. */
    public void tick() {
        if (isDone()) { return; }
        Vec3 pos = mob.position();
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        while (!path.isDone()) {
            BlockPos n = path.getNextNodePos();
            if (Math.abs(n.getX() + 0.5 - pos.x) < reach && Math.abs(n.getZ() + 0.5 - pos.z) < reach
                    && Math.abs(n.getY() - pos.y) < 1.0) {
                path.advance();
            } else {
                break;
            }
        }
        // A fixed 1.5-block move per 100 ticks counts as progress here, while Minecraft scales
        // that distance with the mob's speed.
        if (mob.tickCount - progressTick > 100) {
            if (pos.distanceToSqr(progressPos) < 2.25) {
                stop();
                return;
            }
            progressTick = mob.tickCount;
            progressPos = pos;
        }
        if (!path.isDone()) {
            BlockPos n = path.getNextNodePos();
            mob.getMoveControl().setWantedPosition(n.getX() + 0.5, n.getY(), n.getZ() + 0.5, speedModifier);
        }
    }
}
