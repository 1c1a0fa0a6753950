// Stand-in for Minecraft's PathType: what a path finder makes of a block.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED, OPEN, WALKABLE, WALKABLE_DOOR, TRAPDOOR, FENCE, LAVA, WATER, RAIL, DOOR_OPEN, DOOR_WOOD_CLOSED,
    DOOR_IRON_CLOSED, DAMAGE_OTHER, DANGER_OTHER
}
