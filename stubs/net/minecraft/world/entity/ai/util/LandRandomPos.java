// Stand-in for Minecraft's LandRandomPos: a standable spot on land around the mob (there is no water here).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int radius, int yRange) {
        return DefaultRandomPos.sample(mob, radius, yRange, null, Math.PI);
    }
}
