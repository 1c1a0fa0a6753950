// Stand-in for Minecraft's OpenDoorGoal: opens a wooden door on the next nodes of the mob's path, close by.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

public class OpenDoorGoal extends Goal {
    protected Mob mob;
    protected BlockPos doorPos = BlockPos.ZERO;
    private final boolean closeDoor;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean canUse() {
        // Unlike Minecraft's, this neither waits for the mob to collide horizontally nor checks
        // that the navigation can open doors.
        Path path = mob.getNavigation() instanceof GroundPathNavigation nav ? nav.getPath() : null;
        if (path == null || path.isDone()) { return false; }
        for (int i = Math.max(0, path.getNextNodeIndex() - 1); i < Math.min(path.getNextNodeIndex() + 2, path.getNodeCount()); i++) {
            BlockPos node = path.getNodePos(i);
            for (BlockPos p : new BlockPos[] {node, node.above()}) {
                if (mob.distanceToSqr(p.getX() + 0.5, mob.getY(), p.getZ() + 0.5) <= 2.25
                        && DoorBlock.isWoodenDoor(mob.level(), p)) {
                    doorPos = p;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ends only on the 20-tick timer; Minecraft's also stops once the mob has walked past the
     * door.
     */
    @Override
    public boolean canContinueToUse() { return closeDoor && forgetTime > 0; }

    @Override
    public void start() {
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void stop() {
        if (closeDoor) { setOpen(false); }
    }

    @Override
    public void tick() { forgetTime--; }

    protected void setOpen(boolean open) {
        BlockState s = mob.level().getBlockState(doorPos);
        if (s.getBlock() instanceof DoorBlock door) { door.setOpen(mob, mob.level(), s, doorPos, open); }
    }
}
