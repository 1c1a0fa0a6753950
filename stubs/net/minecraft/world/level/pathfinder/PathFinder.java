// Stand-in for Minecraft's PathFinder: a plain A* over standable block positions, asking the node evaluator of each cell.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    private record Open(BlockPos pos, double f) {}

    /**
     * A path from the mob's position toward target: to a node within accuracy of it (canReach),
     * else to the node that came closest; null when the mob cannot move at all.
     */
    @Nullable
    public Path findPath(PathfindingContext ctx, BlockPos target, float maxRange, int accuracy) {
        Mob mob = ctx.mob();
        int height = Math.max(1, Mth.ceil(mob.getBbHeight()));
        BlockPos start = mob.blockPosition();
        if (!standable(ctx, start, height) && standable(ctx, start.below(), height)) { start = start.below(); }
        Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
        Map<BlockPos, Double> cost = new HashMap<>();
        PriorityQueue<Open> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
        cost.put(start, 0.0);
        open.add(new Open(start, dist(start, target)));
        BlockPos best = start;
        double bestH = dist(start, target);
        boolean reached = false;
        int visited = 0;
        while (!open.isEmpty() && visited++ < maxVisitedNodes) {
            BlockPos cur = open.poll().pos;
            double h = dist(cur, target);
            if (h < bestH) {
                bestH = h;
                best = cur;
            }
            if (cur.distManhattan(target) <= accuracy) {
                best = cur;
                reached = true;
                break;
            }
            double base = cost.get(cur);
            // Moves here go only in the four horizontal directions, one block up or up to three
            // down, each costing 1 plus the height change; Minecraft's node evaluator builds the
            // neighbours itself, diagonals included, and adds each path type's malus to the cost.
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos side = cur.relative(d);
                for (int dy = 1; dy >= -3; dy--) {
                    BlockPos next = side.above(dy);
                    if (!canMove(ctx, cur, next, dy, height) || dist(next, start) > maxRange) { continue; }
                    double c = base + 1.0 + Math.abs(dy);
                    Double old = cost.get(next);
                    if (old == null || c < old) {
                        cost.put(next, c);
                        cameFrom.put(next, cur);
                        open.add(new Open(next, c + dist(next, target)));
                    }
                    break;
                }
            }
        }
        List<BlockPos> nodes = new ArrayList<>();
        for (BlockPos p = best; p != null; p = cameFrom.get(p)) { nodes.add(p); }
        Collections.reverse(nodes);
        return new Path(nodes, target, reached);
    }

    private static double dist(BlockPos a, BlockPos b) { return Math.sqrt(a.distSqr(b)); }

    /** From cur to next one block aside, dy up (a step or jump) or down (a drop of up to 3). */
    private boolean canMove(PathfindingContext ctx, BlockPos cur, BlockPos next, int dy, int height) {
        if (!standable(ctx, next, height)) { return false; }
        if (dy > 0) { return passable(ctx, cur.above(height)); }
        for (int y = 0; y < -dy; y++) {
            if (!passable(ctx, next.above(height + y))) { return false; }
        }
        return true;
    }

    /** Room for the mob's height and a floor with a collision shape under it. */
    private boolean standable(PathfindingContext ctx, BlockPos pos, int height) {
        for (int y = 0; y < height; y++) {
            if (!passable(ctx, pos.above(y))) { return false; }
        }
        BlockPos below = pos.below();
        return !ctx.getBlockState(below).getCollisionShape(ctx.level(), below).isEmpty()
                && nodeEvaluator.getPathType(ctx, below.getX(), below.getY(), below.getZ()) != PathType.DOOR_OPEN;
    }

    private boolean passable(PathfindingContext ctx, BlockPos pos) {
        PathType type = nodeEvaluator.getPathType(ctx, pos.getX(), pos.getY(), pos.getZ());
        return switch (type) {
            // Each path type is plainly blocked or passable here, while Minecraft looks up the
            // mob's malus for the type, where a negative malus blocks and a positive one adds
            // cost.
            case BLOCKED, DOOR_IRON_CLOSED, LAVA, FENCE, DAMAGE_OTHER -> false;
            case DOOR_WOOD_CLOSED -> nodeEvaluator.canPassDoors() || nodeEvaluator.canOpenDoors();
            default -> true;
        };
    }
}
