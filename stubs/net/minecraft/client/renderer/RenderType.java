// Stand-in for Minecraft's RenderType: names the way and the texture something is drawn with (no GPU state).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {

    /** host-side: the kind ("entity_cutout_no_cull", "eyes") and the texture. */
    public final String name;
    public final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType eyes(ResourceLocation texture) { return new RenderType("eyes", texture); }

    @Override
    public String toString() { return name + "[" + texture + "]"; }
}
