/*
 * Draws the dweller mob with its baked model and a single fixed texture, a shadow of radius 0.7,
 * then the eye layer and glow layer on top.
 */
package dev.belbero.client;

import dev.belbero.BelbeRo;
import dev.belbero.entity.DwellerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DwellerRenderer extends MobRenderer<DwellerEntity, DwellerModel> {

    private static final ResourceLocation TEXTURE =
            BelbeRo.id("textures/entity/dweller.png");

    public DwellerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DwellerModel(ctx.bakeLayer(DwellerModel.LAYER)), 0.7F);
        // Layers render in the order added, so the glow quads come after the eye pass.
        addLayer(new DwellerEyesLayer(this));
        addLayer(new DwellerGlowLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(DwellerEntity entity) {
        return TEXTURE;
    }
}
