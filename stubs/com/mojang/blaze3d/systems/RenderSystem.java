// Stand-in for blaze3d's RenderSystem: no GPU, so the blend switches do nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    private RenderSystem() {
    }
}
