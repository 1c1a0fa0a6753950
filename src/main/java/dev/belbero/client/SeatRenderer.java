/*
 * Draws the fixture a hanging victim is suspended from, for seats of a hanging kind only. The
 * constructor bakes the mesh that createLayer defines and keeps its parts. The render method picks
 * parts by the seat's kind. The piece and strand helpers each draw one part, offset from the
 * seat's anchor, and restore the pose afterwards. As a result, every offset in the switch is
 * measured from the same flipped, yaw-rotated origin.
 */
package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.belbero.BelbeRo;
import dev.belbero.entity.VictimSeatEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders whatever the victim is hanging from: a noose, a hook, wrist chains
 * or ankle ropes, picked by the seat's kind. Seats of a non-hanging kind draw
 * nothing. Textured with {@code hang.png}.
 */
public class SeatRenderer extends EntityRenderer<VictimSeatEntity> {

    /**
     * Layer the constructor bakes. Its mesh must contain every child name the constructor looks
     * up, or getChild fails.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(BelbeRo.id("seat"), "main");

    private static final ResourceLocation TEXTURE = BelbeRo.id("textures/entity/hang.png");

    /**
     * Each part is reused for every strand, plate or cuff drawn from it, with only the pose
     * changed.
     */
    private final ModelPart rope, chain, hookTip, plate, cuff, loop;

    public SeatRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        ModelPart root = ctx.bakeLayer(LAYER);
        this.rope = root.getChild("rope");
        this.chain = root.getChild("chain");
        this.hookTip = root.getChild("hook_tip");
        this.plate = root.getChild("plate");
        this.cuff = root.getChild("cuff");
        this.loop = root.getChild("loop");
    }

    /* 16 px == one block. */
    public static LayerDefinition createLayer() {
        // Every box starts at its own origin and reaches down 16 units, which is one block. A
        // y-scale of len therefore gives a strand len blocks long. For example, chain scaled by
        // 0.44 is 0.44 of a block.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("rope", CubeListBuilder.create()      /* one cord */
                .texOffs(0, 0).addBox(-1, 0, -1, 2, 16, 2), PartPose.ZERO);
        root.addOrReplaceChild("chain", CubeListBuilder.create()     /* a chain link */
                .texOffs(20, 0).addBox(-1, 0, -1, 2, 16, 2), PartPose.ZERO);
        root.addOrReplaceChild("hook_tip", CubeListBuilder.create()  /* a heavy hook */
                .texOffs(30, 14).addBox(-1, 0, -8, 2, 2, 9), PartPose.ZERO);
        root.addOrReplaceChild("plate", CubeListBuilder.create()     /* the bolt plate */
                .texOffs(0, 32).addBox(-3, -1, -3, 6, 1, 6), PartPose.ZERO);
        root.addOrReplaceChild("cuff", CubeListBuilder.create()      /* a rusted cuff */
                .texOffs(28, 32).addBox(-2.5f, 0, -2.5f, 5, 2, 5), PartPose.ZERO);
        root.addOrReplaceChild("loop", CubeListBuilder.create()      /* a rope loop */
                .texOffs(0, 44).addBox(-4, 0, -3, 8, 2, 6), PartPose.ZERO);
        // 64 by 64 is the texture size that the texOffs values above are laid out in.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The box is grown by 1.5 blocks sideways and 3.8 blocks up and down.
     */
    @Override
    public boolean shouldRender(VictimSeatEntity seat, Frustum frustum, double x, double y, double z) {
        /* the model reaches well past the entity's own box — cull on a bigger one */
        return seat.getKind().isHanging()
                && frustum.isVisible(seat.getBoundingBox().inflate(1.5, 3.8, 1.5));
    }

    @Override
    public void render(VictimSeatEntity seat, float entityYaw, float partialTicks,
                       PoseStack pose, MultiBufferSource bufs, int packedLight) {
        VictimSeatEntity.Kind kind = seat.getKind();
        if (!kind.isHanging()) return;

        /* their own eyes: they're not in the picture they're hanging in */
        Minecraft mc = Minecraft.getInstance();
        // A player in first person who is themselves the victim sees none of the fixture.
        if (seat.getVictim() == mc.player && mc.options.getCameraType().isFirstPerson()) return;

        // Light is sampled half a block below the seat and used for every part in place of
        // packedLight. For example, a seat at y 64.2 samples the block at y 63.
        int light = LevelRenderer.getLightColor(seat.level(),
                BlockPos.containing(seat.getX(), seat.getY() - 0.5, seat.getZ()));
        VertexConsumer vc = bufs.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));

        /* Turn with the seat's own yaw and flip the model upside down so the
         * parts hang downward from the anchor. */
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180f - seat.getYRot()));
        // After this flip, positive y in the translations below points downward from the anchor.
        pose.scale(-1f, -1f, 1f);

        switch (kind) {
            case WRISTS -> {
                // The two wrist chains sit 0.75 block apart. Each cuff is placed at y 0.44, where
                // its 0.44-long chain ends.
                for (float side : new float[]{-0.375f, 0.375f}) {
                    piece(plate, pose, vc, light, side, 0, 0);
                    strand(chain, pose, vc, light, side, 0, 0, 0.44f, 0);
                    piece(cuff, pose, vc, light, side, 0.44f, 0);
                }
            }
            case NOOSE -> {
                piece(plate, pose, vc, light, 0, 0, 0);
                strand(rope, pose, vc, light, 0, 0, 0, 0.10f, 0);
                // The two ropes tilt 19 degrees each way from a shared knot at 0.10, forming a V.
                // Their vertical reach is 0.92 × cos 19° ≈ 0.87 below the knot. The loop at 0.88
                // closes the bottom.
                strand(rope, pose, vc, light, 0, 0.10f, 0, 0.92f, 19f);
                strand(rope, pose, vc, light, 0, 0.10f, 0, 0.92f, -19f);
                piece(loop, pose, vc, light, 0, 0.88f, 0);
            }
            case HOOK -> {
                piece(plate, pose, vc, light, 0, 0, 0);
                // The chain is pushed 0.30 along z so it meets the hook tip. Its length of 0.74
                // ends just past the tip's y of 0.72.
                strand(chain, pose, vc, light, 0, 0, 0.30f, 0.74f, 0);
                piece(hookTip, pose, vc, light, 0, 0.72f, 0.30f);
            }
            case ANKLES -> {
                // The ankle ropes sit closer together than the wrist chains, 0.25 block apart.
                for (float side : new float[]{-0.125f, 0.125f}) {
                    piece(plate, pose, vc, light, side, 0, 0);
                    strand(rope, pose, vc, light, side, 0, 0, 0.52f, 0);
                    piece(cuff, pose, vc, light, side, 0.52f, 0);
                }
            }
            default -> { }
        }
        pose.popPose();
        // The base renderer is called after the pop, so it sees the pose as it was passed in.
        super.render(seat, entityYaw, partialTicks, pose, bufs, packedLight);
    }

    /**
     * Draws a part unscaled at an offset from the current pose. The push/pop pair leaves the
     * caller's pose untouched.
     */
    private static void piece(ModelPart part, PoseStack pose, VertexConsumer vc,
                              int light, float x, float y, float z) {
        pose.pushPose();
        pose.translate(x, y, z);
        part.render(pose, vc, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /**
     * The rotation is applied after the translation, so the strand pivots about its own top end.
     * Because only y is scaled, the strand's length changes while its thickness stays the same.
     */
    private static void strand(ModelPart part, PoseStack pose, VertexConsumer vc,
                               int light, float x, float y, float z, float len, float angle) {
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.ZP.rotationDegrees(angle));
        pose.scale(1, len, 1);
        part.render(pose, vc, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(VictimSeatEntity e) {
        // This is the same texture the render method binds for its buffer.
        return TEXTURE;
    }
}
