// Stand-in for Minecraft's PathfindingContext: the level a path finder reads blocks from, and the mob it plans for.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PathfindingContext {
    private final Level level;
    private final Mob mob;

    public PathfindingContext(Level level, Mob mob) {
        this.level = level;
        this.mob = mob;
    }

    public Level level() { return level; }
    public Mob mob() { return mob; }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
}
