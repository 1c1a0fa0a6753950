/*
 * Adds a glowing-eyes pass over the dweller's model, choosing a white or yellow eye sheet by the
 * entity's eye variant. It draws nothing while the dweller is invisible or has started dying.
 */
package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.belbero.BelbeRo;
import dev.belbero.entity.DwellerEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Glowing eyes drawn with the eyes render type. Eye variant 0 = white eyes, otherwise
 * yellow. Skipped while the dweller is invisible or dying.
 */
public class DwellerEyesLayer extends RenderLayer<DwellerEntity, DwellerModel> {

    private static final ResourceLocation WHITE =
            BelbeRo.id("textures/entity/dweller_eyes_white.png");
    private static final ResourceLocation YELLOW =
            BelbeRo.id("textures/entity/dweller_eyes_yellow.png");

    public DwellerEyesLayer(RenderLayerParent<DwellerEntity, DwellerModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, DwellerEntity dweller,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // no glow while invisible or dying.
        if (dweller.isInvisible() || dweller.deathTime > 0) return;
        // Only variant 0 gives white; any nonzero value, not just 1, gives yellow.
        ResourceLocation sheet = dweller.getEyeVariant() == 0 ? WHITE : YELLOW;
        // The eyes render type is additive and ignores scene lighting, so the eyes stay bright in
        // the dark.
        VertexConsumer consumer = buffer.getBuffer(RenderType.eyes(sheet));
        // full-bright, untinted.
        getParentModel().renderToBuffer(pose, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    }
}
