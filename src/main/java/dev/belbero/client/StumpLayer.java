/*
 * Renders a blood-textured stump cube on corpses that have lost their head or an arm. createLayer
 * builds a 32x32 mesh of three stump cubes. The constructor takes the baked root and keeps the
 * shoulder and neck cubes. render reads the corpse variant, picks the cube, and for an arm moves
 * the one shoulder part to the right or left side before drawing it with the blood texture; any
 * other variant draws nothing.
 */
package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.belbero.BelbeRo;
import dev.belbero.entity.CorpseEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Blood stumps. Holds the stump parts (also baked for {@link PlayerStumpLayer}) and draws the
 * corpse's: the neck of a headless one, the shoulder of a missing arm.
 */
public class StumpLayer extends RenderLayer<CorpseEntity, PlayerModel<CorpseEntity>> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(BelbeRo.id("stump"), "main");

    private static final ResourceLocation BLOOD =
            BelbeRo.id("textures/entity/blood.png");
    /**
     * The same shoulder part serves both arms, so its position is set on every render before
     * drawing.
     */
    private final ModelPart shoulder, neck;

    public StumpLayer(RenderLayerParent<CorpseEntity, PlayerModel<CorpseEntity>> parent, ModelPart root) {
        super(parent);
        this.shoulder = root.getChild("shoulder_stump");
        this.neck = root.getChild("neck_stump");
    }

    /* Player model pixels: the body's top is y 0, arms hang from y 2, legs from y 12. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Box y runs from -2 to 1 about the pivot; placed at y 2 by render, it covers y 0 to 3 at
        // the top of the arm.
        root.addOrReplaceChild("shoulder_stump", CubeListBuilder.create()  /* top of an arm */
                .texOffs(0, 0).addBox(-2, -2, -2, 4, 3, 4), PartPose.ZERO);
        root.addOrReplaceChild("hip_stump", CubeListBuilder.create()       /* top of a leg */
                .texOffs(0, 8).addBox(-2, 0, -2, 4, 3, 4), PartPose.ZERO);
        // Left at the zero pose, this box spans y -2 to 0, just above the body's top at y 0.
        root.addOrReplaceChild("neck_stump", CubeListBuilder.create()      /* where the head was */
                .texOffs(0, 16).addBox(-2, -2, -2, 4, 2, 4), PartPose.ZERO);
        // UV offsets 0, 8 and 16 stack the three cubes down the texture; each cube's unwrapped
        // area is at most 16 by 7 pixels, so they don't overlap.
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, CorpseEntity corpse,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        ModelPart part;
        switch (corpse.getVariant()) {
            case CorpseEntity.HEADLESS -> part = neck;
            case CorpseEntity.NO_RIGHT_ARM -> {
                part = shoulder;
                shoulder.setPos(-6f, 2f, 0f);  // right side sits at negative x
            }
            case CorpseEntity.NO_LEFT_ARM -> {
                // Positive x is the left side, mirroring the right arm's -6.
                part = shoulder;
                shoulder.setPos(6f, 2f, 0f);
            }
            default -> {
                // A whole corpse or any other variant has no stump to draw.
                return;
            }
        }
        // The cutout, no-cull render type draws the cube's faces from both sides.
        part.render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(BLOOD)), packedLight,
                OverlayTexture.NO_OVERLAY);
    }
}
