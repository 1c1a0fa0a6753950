// Stand-in for Minecraft's PlayerRenderer: the player model with the skin's texture, RenderPlayerEvent.Pre and first-person hands.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim),
                0.5F);
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        setModelProperties(player);
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, poseStack, buffer,
                packedLight)).isCanceled()) { return; }
        // No RenderPlayerEvent.Post follows here, unlike NeoForge's PlayerRenderer, which posts it
        // after rendering.
        super.render(player, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private void setModelProperties(AbstractClientPlayer player) {
        PlayerModel<AbstractClientPlayer> m = getModel();
        m.setAllVisible(true);
        // The hat and jacket stay visible whatever the skin settings are, unlike Minecraft, which
        // also checks HAT and JACKET.
        m.leftSleeve.visible = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        m.rightSleeve.visible = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        m.leftPants.visible = player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
        m.rightPants.visible = player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
        m.crouching = player.isShiftKeyDown();
        // Arm poses stay EMPTY in this stub, unlike Minecraft, which picks them from the items in
        // each hand.
        m.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        m.leftArmPose = HumanoidModel.ArmPose.EMPTY;
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) { return player.getSkin().texture(); }

    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player) {
        renderHand(poseStack, buffer, packedLight, player, getModel().rightArm, getModel().rightSleeve);
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player) {
        renderHand(poseStack, buffer, packedLight, player, getModel().leftArm, getModel().leftSleeve);
    }

    private void renderHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        PlayerModel<AbstractClientPlayer> m = getModel();
        setModelProperties(player);
        m.attackTime = 0.0F;
        m.crouching = false;
        m.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        arm.xRot = 0.0F;
        sleeve.xRot = 0.0F;
        RenderType type = RenderType.entityCutoutNoCull(player.getSkin().texture());
        arm.render(poseStack, buffer.getBuffer(type), packedLight, OverlayTexture.NO_OVERLAY);
        sleeve.render(poseStack, buffer.getBuffer(type), packedLight, OverlayTexture.NO_OVERLAY);
    }
}
