// Stand-in for Minecraft's PushReaction: how a block reacts to pistons (kept, pistons are not simulated).
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
