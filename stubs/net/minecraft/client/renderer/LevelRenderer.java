// Stand-in for Minecraft's LevelRenderer: only the packed light lookup renderers use.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {

    public static int getLightColor(LevelReader level, BlockPos pos) {
        return level.getBrightness(LightLayer.SKY, pos) << 20 | level.getBrightness(LightLayer.BLOCK, pos) << 4;
    }

    private LevelRenderer() {
    }
}
