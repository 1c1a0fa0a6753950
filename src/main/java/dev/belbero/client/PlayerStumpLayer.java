/*
 * A player render layer that draws blood caps where limbs are missing. If ModEffects reports any
 * lost arm or leg, it takes one cutout buffer with the blood texture. For each side it moves the
 * shared shoulder or hip stump part to that side's joint and renders it. Because the position is
 * set right before each render, one part serves both sides.
 */
package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.belbero.BelbeRo;
import dev.belbero.registry.ModEffects;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Draws blood stump caps at the shoulders and hips where the player has lost an arm or a leg.
 */
public class PlayerStumpLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation BLOOD =
            BelbeRo.id("textures/entity/blood.png");
    /**
     * Both parts come from the root passed in and are moved on every render.
     */
    private final ModelPart shoulder, hip;

    public PlayerStumpLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            ModelPart root) {
        super(parent);
        // The root must contain children with these exact names; getChild throws otherwise.
        this.shoulder = root.getChild("shoulder_stump");
        this.hip = root.getChild("hip_stump");
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        boolean anyArm = ModEffects.lostArmCount(player) > 0;
        boolean anyLeg = ModEffects.lostLegCount(player) > 0;
        // Returning early avoids fetching a buffer when there is nothing to draw.
        if (!anyArm && !anyLeg) return;
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(BLOOD));
        for (HumanoidArm side : HumanoidArm.values()) {
            // Mirrors the offsets, so the right shoulder cap sits at x = -6 and the left at x = 6.
            float sign = (side == HumanoidArm.RIGHT) ? -1f : 1f; // right side sits at negative x in the model
            if (ModEffects.hasLostArm(player, side)) {
                // Model units: 6 out from centre to the shoulder, 2 down from the top of the body.
                shoulder.setPos(sign * 6f, 2f, 0f);
                shoulder.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
            }
            if (ModEffects.hasLostLeg(player, side)) {
                // The hip caps sit 1.9 units either side of centre, 12 units down where the legs
                // join.
                hip.setPos(sign * 1.9f, 12f, 0f);
                hip.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
            }
        }
    }
}
