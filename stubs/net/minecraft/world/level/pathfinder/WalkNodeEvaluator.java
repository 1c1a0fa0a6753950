// Stand-in for Minecraft's WalkNodeEvaluator: doors by kind and state, open air, walkable floor, else blocked.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public class WalkNodeEvaluator extends NodeEvaluator {
    @Override
    public PathType getPathType(PathfindingContext ctx, int x, int y, int z) {
        // Only doors, collision and the floor below count here; Minecraft's evaluator also reports
        // fences, water, lava, rails and damaging blocks.
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = ctx.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock door) {
            if (door.isOpen(state)) { return PathType.DOOR_OPEN; }
            return DoorBlock.isWoodenDoor(state) ? PathType.DOOR_WOOD_CLOSED : PathType.DOOR_IRON_CLOSED;
        }
        if (!state.getCollisionShape(ctx.level(), pos).isEmpty()) { return PathType.BLOCKED; }
        BlockPos below = pos.below();
        return ctx.getBlockState(below).getCollisionShape(ctx.level(), below).isEmpty() ? PathType.OPEN : PathType.WALKABLE;
    }
}
