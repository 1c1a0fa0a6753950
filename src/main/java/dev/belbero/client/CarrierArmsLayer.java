/*
 * Redraws a player's limbs over the normal model in poses chosen by their tie to a
 * VictimSeatEntity. armsPosed and legsPosed decide which limb pairs apply. arms and legs return
 * six angles, right then left, picked by seat kind or carry style. render walks both sides, skips
 * limbs the player has lost, and passes each limb to draw. draw writes the angles and visibility
 * straight onto the parent model's parts, renders them, and copies the pose onto the sleeve or
 * pants layer.
 */
package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.registry.ModEffects;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

/**
 * Draws a carrying or seated player's arms and legs in fixed poses, with a
 * slow sine sway while seated, over the model's own limbs.
 *
 *  - ARMS: while carrying someone, or on any seat except WRISTS.
 *  - LEGS: on any seat except ANKLES.
 */
public class CarrierArmsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public CarrierArmsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Only a vehicle that is a VictimSeatEntity and reports holding this player counts; otherwise
     * the result is null.
     */
    private static VictimSeatEntity seatOf(Player p) {
        return p.getVehicle() instanceof VictimSeatEntity seat && seat.holds(p) ? seat : null;
    }

    /** own arms posed: carrying someone, or on any seat but WRISTS */
    public static boolean armsPosed(Player p) {
        // Carrying is checked first, so a carrier's arms are posed even without a seat.
        if (VictimSeatEntity.isCarrier(p)) return true;
        VictimSeatEntity seat = seatOf(p);
        return seat != null && seat.getKind() != VictimSeatEntity.Kind.WRISTS;
    }

    /** own legs posed: on any seat but ANKLES */
    public static boolean legsPosed(Player p) {
        VictimSeatEntity seat = seatOf(p);
        return seat != null && seat.getKind() != VictimSeatEntity.Kind.ANKLES;
    }

    /** {rightPitch, rightYaw, rightRoll, leftPitch, leftYaw, leftRoll} */
    private static float[] arms(Player p, float t) {
        VictimSeatEntity seat = seatOf(p);
        // With no seat the player must be the carrier here, so the pose is fixed, with no sway.
        if (seat == null) {
            // carrying someone: both arms spread for a shoulder carry,
            // otherwise the crossed hold
            VictimSeatEntity carrying = VictimSeatEntity.carrySeatOf(p);
            if (carrying != null && carrying.getStyle() == VictimSeatEntity.CarryStyle.SHOULDERS)
                return new float[]{-0.30f, 0f, 1.32f, -0.30f, 0f, -1.32f};
            return new float[]{-0.98f, 0.34f, 0.04f, -1.18f, -0.26f, -0.04f};
        }
        // Two sines run at different rates and phases so pitch and roll drift out of step; at 0.05
        // rad per tick, t1 repeats about every 126 ticks (6.3 s), and t2 about every 90.
        float t1 = Mth.sin(t * 0.05f), t2 = Mth.sin(t * 0.07f + 1.3f);
        return switch (seat.getKind()) {
            // The pitch sway is mirrored (plus on the right, minus on the left), so the arms swing
            // against each other while the roll stays pointed outward.
            case NOOSE -> new float[]{
                    0.34f + 0.07f * t1, 0f, 0.12f + 0.05f * t2,
                    0.34f - 0.07f * t1, 0f, -0.12f - 0.05f * t2};
            case HOOK -> new float[]{
                    0.42f + 0.08f * t1, 0f, 0.20f + 0.06f * t2,
                    0.42f - 0.08f * t1, 0f, -0.20f - 0.06f * t2};
            case CARRIED -> new float[]{
                    1.28f + 0.06f * t1, 0f, 0.10f + 0.04f * t2,
                    1.10f - 0.06f * t1, 0f, -0.10f - 0.04f * t2};
            // Any kind other than the three above raises both arms nearly overhead: -2.92 rad is
            // about -167°.
            default -> new float[]{
                    -2.9216812f + 0.10f * t1, 0f, 0.30f + 0.08f * t2,
                    -2.9216812f - 0.10f * t1, 0f, -0.30f - 0.08f * t2};
        };
    }

    /** {rightPitch, rightYaw, rightRoll, leftPitch, leftYaw, leftRoll} */
    private static float[] legs(Player p, float t) {
        // This is only called when legsPosed is true, so seat is non-null here.
        VictimSeatEntity seat = seatOf(p);
        float t1 = Mth.sin(t * 0.05f + 0.8f), t2 = Mth.sin(t * 0.06f + 2.1f);
        return switch (seat.getKind()) {
            case NOOSE, HOOK, WRISTS -> new float[]{
                    0.30f + 0.08f * t1, 0f, 0.04f + 0.02f * t2,
                    0.30f - 0.08f * t1, 0f, -0.04f - 0.02f * t2};
            // A shoulder carry lifts the legs further forward (1.25 and 1.10 rad) than the
            // remaining kinds (0.66 and 0.46 rad).
            default -> seat.getKind() == VictimSeatEntity.Kind.CARRIED
                    && seat.getStyle() == VictimSeatEntity.CarryStyle.SHOULDERS
                    ? new float[]{
                        1.25f + 0.04f * t1, 0f, 0.05f,
                        1.10f - 0.04f * t1, 0f, -0.05f}
                    : new float[]{
                        0.66f + 0.05f * t1, 0f, 0.05f,
                        0.46f - 0.05f * t1, 0f, -0.05f};
        };
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buffer, int light,
                       AbstractClientPlayer p, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        boolean arms = armsPosed(p), legs = legsPosed(p);
        // Most players match neither case, so they return here before any buffer is fetched.
        if (!arms && !legs) return;
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        // Draws with the player's own skin texture, using a cutout render type without back-face
        // culling.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(p.getSkin().texture()));
        // Overlay coordinates built with a white-flash value of 0 keep the usual hurt tint on the
        // redrawn limbs.
        int overlay = LivingEntityRenderer.getOverlayCoords(p, 0.0F);
        float[] armAngles = arms ? arms(p, ageInTicks) : null;
        float[] legAngles = legs ? legs(p, ageInTicks) : null;
        // lost limbs are not drawn
        for (HumanoidArm side : HumanoidArm.values()) {
            boolean right = side == HumanoidArm.RIGHT;
            // Offset 0 selects the right-side triple of angles and offset 3 the left.
            int o = right ? 0 : 3;
            if (armAngles != null && !ModEffects.hasLostArm(p, side))
                draw(ps, vc, light, overlay,
                        right ? model.rightArm : model.leftArm,
                        right ? model.rightSleeve : model.leftSleeve,
                        armAngles[o], armAngles[o + 1], armAngles[o + 2],
                        p.isModelPartShown(right ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE));
            if (legAngles != null && !ModEffects.hasLostLeg(p, side))
                draw(ps, vc, light, overlay,
                        right ? model.rightLeg : model.leftLeg,
                        right ? model.rightPants : model.leftPants,
                        legAngles[o], legAngles[o + 1], legAngles[o + 2],
                        p.isModelPartShown(right ? PlayerModelPart.RIGHT_PANTS_LEG : PlayerModelPart.LEFT_PANTS_LEG));
        }
    }

    /** the limb made visible and posed, its sleeve/pants outer copy following */
    private static void draw(PoseStack ps, VertexConsumer vc, int light, int overlay,
                             ModelPart limb,
                             ModelPart overlayPart,
                             float xRot, float yRot, float zRot, boolean showOverlay) {
        // Visibility and angles are forced regardless of the part's previous state, and they
        // remain written on the shared model part after this call.
        limb.visible = true;
        limb.xRot = xRot;
        limb.yRot = yRot;
        limb.zRot = zRot;
        // Copying the limb's pose makes the outer sleeve or pants layer line up with the limb
        // before it is drawn.
        overlayPart.copyFrom(limb);
        limb.render(ps, vc, light, overlay);
        // The outer layer is only drawn when the player's skin settings show that sleeve or pants
        // leg.
        if (showOverlay) {
            overlayPart.visible = true;
            overlayPart.render(ps, vc, light, overlay);
        }
    }
}
