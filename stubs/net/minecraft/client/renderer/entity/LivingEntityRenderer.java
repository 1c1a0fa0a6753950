// Stand-in for Minecraft's LivingEntityRenderer: posts RenderLivingEvent.Pre, poses the model (setupAnim), draws it and its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {

    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public M getModel() { return model; }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer,
                packedLight)).isCanceled()) { return; }
        poseStack.pushPose();
        model.riding = entity.isPassenger();
        // The model is always adult here, unlike Minecraft, which sets young from the entity's
        // isBaby.
        model.young = false;
        float bodyRot = entity.yBodyRotO + partialTick * Mth.wrapDegrees(entity.yBodyRot - entity.yBodyRotO);
        float headRot = entity.yHeadRotO + partialTick * Mth.wrapDegrees(entity.yHeadRot - entity.yHeadRotO);
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float bob = entity.tickCount + partialTick;
        setupRotations(entity, poseStack, bob, bodyRot, partialTick, 1.0F);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        // plain walk animation: the speed from the horizontal motion
        float speed = entity.isPassenger() ? 0 : (float) Math.min(1.0, entity.getDeltaMovement().horizontalDistance() * 4);
        float pos = bob * speed;
        model.prepareMobModel(entity, pos, speed, partialTick);
        model.setupAnim(entity, pos, speed, bob, Mth.wrapDegrees(headRot - bodyRot), pitch);
        if (!entity.isInvisible()) {
            model.renderToBuffer(poseStack, buffer.getBuffer(model.renderType(getTextureLocation(entity))),
                    packedLight, getOverlayCoords(entity, 0.0F), -1);
        }
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, buffer, packedLight, entity, pos, speed, partialTick, bob,
                    Mth.wrapDegrees(headRot - bodyRot), pitch);
        }
        poseStack.popPose();
        // No RenderLivingEvent.Post is posted after drawing, unlike NeoForge's renderer, which
        // posts it once the model and layers are done.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick,
            float scale) {
        if (entity.getPose() != Pose.SLEEPING) {
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
        }
        if (entity.deathTime > 0) {
            float f = Math.min(1.0F, (entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F);
            poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sqrt(Math.max(0, f)) * 90.0F));
        }
    }

    public static int getOverlayCoords(LivingEntity entity, float u) {
        return (int) (u * 15.0F) | (entity.hurtTime > 0 || entity.deathTime > 0 ? 3 : 10) << 16;
    }
}
