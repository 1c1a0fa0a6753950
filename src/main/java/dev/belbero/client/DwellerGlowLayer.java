package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.belbero.BelbeRo;
import dev.belbero.entity.DwellerEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A camera-facing glow quad at each eye, drawn fullbright with the additive
 * {@code RenderType.eyes} so it keeps glowing in the dark. Complements the eyes drawn by
 * {@link DwellerEyesLayer}.
 */
public class DwellerGlowLayer extends RenderLayer<DwellerEntity, DwellerModel> {

    private static final ResourceLocation GLOW =
            BelbeRo.id("textures/entity/eye_glow.png");

    // Eye centres in head-local space: x = ±EYE_X, y = EYE_Y, z = EYE_Z.
    private static final float EYE_X = 0.25F;
    private static final float EYE_Y = -0.65625F;
    private static final float EYE_Z = -0.36875F;

    public DwellerGlowLayer(RenderLayerParent<DwellerEntity, DwellerModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, DwellerEntity dweller,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (dweller.isInvisible() || dweller.deathTime > 0) return;

        // The push and pop keep translateToHead from leaking into later layers.
        pose.pushPose();
        getParentModel().translateToHead(pose); // rotates with the head

        // Positions mapped through mat are relative to the camera, so a position's length is its
        // distance from the camera.
        Matrix4f mat = pose.last().pose();
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Building the quad from the camera's own vectors keeps it facing the screen from any
        // angle.
        Vector3f camLeft = camera.getLeftVector(); // screen-left
        Vector3f camUp = camera.getUpVector();     // screen-up

        VertexConsumer consumer = buffer.getBuffer(RenderType.eyes(GLOW));
        boolean white = dweller.getEyeVariant() == 0;
        // The white variant gets a slight blue tint (0.80, 0.88, 1.0) and the yellow one a warm
        // tint (1.0, 0.78, 0.22).
        float r = white ? 0.80F : 1.0F;
        float g = white ? 0.88F : 0.78F;
        float b = white ? 1.0F : 0.22F;

        // Each eye's glow fades by how much the face points at the camera, so an eye
        // facing away gets no glow.
        Vector3f eyeNormal = mat.transformDirection(0.0F, 0.0F, -1.0F, new Vector3f());
        for (int side : new int[]{-1, 1}) {
            Vector3f eye = mat.transformPosition(side * EYE_X, EYE_Y, EYE_Z, new Vector3f());
            float len = eye.length();
            // An eye within 0.01 of the camera is skipped, since dividing by its length would blow
            // up.
            if (len < 0.01F) continue;
            // -eye / len is the unit vector from the eye toward the camera.
            float facing = eyeNormal.dot(-eye.x/len, -eye.y/len, -eye.z/len); // cos of view angle
            // smooth fade: facing <= -0.05 -> 0, >= 0.40 -> 1
            float facingFade = Mth.clamp((facing + 0.05F) / 0.45F, 0.0F, 1.0F);

            // Dimmer up close, full strength from 4 blocks away.
            float alpha = facingFade * Mth.clamp(len / 4.0F, 0.0F, 1.0F);
            if (alpha <= 0.01F) continue;

            // World-space size, grows with distance within fixed bounds.
            float eyeRadius = Mth.clamp(0.02F + len * 0.0017F, 0.02F, 0.07F);
            // These are half extents, so the quad spans 2 * eyeWidth by 2 * eyeHeight.
            float eyeWidth = eyeRadius * 1.5F;   // wider than tall
            float eyeHeight = eyeRadius;

            // additive: alpha breakup is ineffective, so bake the fade into an RGB intensity
            quad(consumer, eye, camLeft, camUp, eyeWidth, eyeHeight,
                    r * alpha, g * alpha, b * alpha, 1.0F);
        }

        pose.popPose();
    }

    // Two-sided quad centred on the eye, spanned by the camera's left and up vectors.
    private static void quad(VertexConsumer c, Vector3f eye, Vector3f l, Vector3f u, float halfW, float halfH,
                             float r, float g, float b, float a) {
        // Each corner is written a second time in reverse winding, so the quad shows from both
        // sides even with back-face culling.
        vertex(c, eye, l, u,  halfW,  halfH, 0, 0, r, g, b, a);
        vertex(c, eye, l, u,  halfW, -halfH, 0, 1, r, g, b, a);
        vertex(c, eye, l, u, -halfW, -halfH, 1, 1, r, g, b, a);
        vertex(c, eye, l, u, -halfW,  halfH, 1, 0, r, g, b, a);
        vertex(c, eye, l, u, -halfW,  halfH, 1, 0, r, g, b, a);
        vertex(c, eye, l, u, -halfW, -halfH, 1, 1, r, g, b, a);
        vertex(c, eye, l, u,  halfW, -halfH, 0, 1, r, g, b, a);
        vertex(c, eye, l, u,  halfW,  halfH, 0, 0, r, g, b, a);
    }

    private static void vertex(VertexConsumer c, Vector3f eye, Vector3f l, Vector3f u,
                               float sl, float sv, float u0, float v0, float r, float g, float b, float a) {
        // Each corner is the eye centre offset by sl along the left vector and sv along the up
        // vector.
        c.addVertex(eye.x + l.x * sl + u.x * sv, eye.y + l.y * sl + u.y * sv, eye.z + l.z * sl + u.z * sv)
                .setColor(r, g, b, a)
                .setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0) // fullbright
                .setNormal(0, 1, 0);
    }
}
