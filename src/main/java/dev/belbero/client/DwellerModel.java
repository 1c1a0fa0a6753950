package dev.belbero.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.belbero.BelbeRo;
import dev.belbero.entity.CarryMode;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.shared.UvLayout;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Dweller rig: hips, torso with ribs, neck, head with jaw and eyes, two
 * arms with four fingers and a thumb each, and two three-segment legs.
 *
 * <p>The pose is computed per frame from the entity's state and carry mode,
 * then eased towards per entity so state changes blend instead of popping.
 */
public class DwellerModel extends EntityModel<DwellerEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(BelbeRo.id("dweller"), "main");

    // Leg segment lengths (px), used to keep the feet on the ground.
    private static final float THIGH = 18f;
    private static final float SHIN = 20f;
    private static final float FOOT = 2f;

    // === Pose layout (27 floats, rad / px) ==================================
    private static final int HIPS_Y   = 0;   // hip offset (px)
    private static final int TORSO_X  = 1;   // forward bow (+ hunch)
    private static final int TORSO_Y  = 2;
    private static final int TORSO_Z  = 3;
    private static final int HEAD_X   = 4;   // signed pitch (look up/down)
    private static final int HEAD_Y   = 5;
    private static final int HEAD_Z   = 6;
    private static final int JAW      = 7;
    private static final int ARM_R    = 8;   // shoulder x y z, elbow, wrist, finger curl
    private static final int ARM_L    = 14;
    private static final int LEG_R    = 20;  // thigh, shin + foot pitch
    private static final int LEG_L    = 23;
    private static final int BREATH   = 26;  // rib scale delta
    /**
     * Block sizes: each arm takes 6 slots (8..13, 14..19) and each leg takes 3 (20..22, 23..25).
     * BREATH ends at 26, so any new slot must move SLOTS and keep the tick after it.
     */
    private static final int SLOTS    = 27;  // pose slot count; the tick is stored after them

    /** Per-finger phalanx lengths. */
    private static final int[][] FINGER_LEN = {{7, 6}, {8, 7}, {7, 6}, {5, 5}};

    private final ModelPart body, hips, torso, head, neck, jaw;
    private final ModelPart[] ribs = new ModelPart[5];  // "rib0".."rib4"
    private final Arm armR, armL;
    private final Leg legR, legL;
    // Per-entity state smoothing; the last entry of each array is the tick the
    // slots were captured at.
    private final Map<DwellerEntity, float[]> smoothed = new WeakHashMap<>();

    /** Typed accessors for one arm's named chain. */
    private static final class Arm {
        /**
         * Part names here must match those built in addArm, with the same side suffix.
         */
        final ModelPart upper, fore, hand;
        final ModelPart[][] fingers = new ModelPart[4][2]; // [finger][phalanx a,b]
        final ModelPart[] thumb = new ModelPart[2];

        Arm(ModelPart torso, String s) {
            upper = torso.getChild("arm_" + s);
            fore = upper.getChild("fore_" + s);
            hand = fore.getChild("hand_" + s);
            for (int i = 0; i < 4; i++) {
                fingers[i][0] = hand.getChild("f" + i + "a_" + s);
                fingers[i][1] = fingers[i][0].getChild("f" + i + "b_" + s);
            }
            thumb[0] = hand.getChild("th_a_" + s);
            thumb[1] = thumb[0].getChild("th_b_" + s);
        }
    }

    /** Typed accessors for one leg's named chain. */
    private static final class Leg {
        final ModelPart thigh, shin, foot;

        Leg(ModelPart hips, String s) {
            thigh = hips.getChild("leg_" + s);
            shin = thigh.getChild("shin_" + s);
            foot = shin.getChild("foot_" + s);
        }
    }

    public DwellerModel(ModelPart root) {
        body = root.getChild("body");
        // The rig is authored at full size and rendered at half.
        body.xScale = body.yScale = body.zScale = 0.5f;
        hips = body.getChild("hips");
        torso = hips.getChild("torso");
        for (int i = 0; i < ribs.length; i++) ribs[i] = torso.getChild("rib" + i);
        neck = torso.getChild("neck");
        head = neck.getChild("head");
        jaw = head.getChild("jaw");
        // The eyes are shrunk to half on top of the body scale.
        for (String e : new String[] {"eye_l", "eye_r"}) {
            ModelPart eye = head.getChild(e);
            // Scaling is inherited, so the eyes render at EYE_SCALE on top of the body's 0.5.
            eye.xScale = eye.yScale = eye.zScale = UvLayout.EYE_SCALE;
        }
        armR = new Arm(torso, "r");
        armL = new Arm(torso, "l");
        legR = new Leg(hips, "r");
        legL = new Leg(hips, "l");
    }

    // --- mesh ---------------------------------------------------------------

    private static CubeListBuilder cube(CubeListBuilder cb, String box, float x, float y, float z) {
        UvLayout.Box b = UvLayout.box(box);
        return cb.texOffs(b.u(), b.v()).addBox(x, y, z, b.w(), b.h(), b.d());
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Model space has y pointing down with the ground at y = 24, so negative offsets below
        // move parts upwards.
        PartDefinition root = mesh.getRoot();
        // "body" is scaled to half in the constructor, so all geometry below
        // stays in full-scale coordinates.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offset(0, 24, 0));

        // --- hips: pelvis and paired lateral hip bones ---
        CubeListBuilder b = CubeListBuilder.create();
        cube(b, "pelvis", -6, -2, -4);
        cube(b, "hip_bone", -8, -1, -3);
        cube(b, "hip_bone", 6, -1, -3);
        PartDefinition hips = body.addOrReplaceChild("hips", b, PartPose.offset(0, -40, 0));

        // --- torso: chest, clavicle, sternum, shoulder plates and spine crests ---
        b = CubeListBuilder.create();
        cube(b, "chest", -6, -28, -4);
        cube(b, "clavicle", -9, -30, -2.5f);
        cube(b, "sternum", -1, -26, -7);
        cube(b, "scapula", -7, -25, 4);
        cube(b, "scapula", 2, -25, 4);
        cube(b, "spike_a", -1, -27, 4);              // spinal crests
        cube(b, "spike_a", -1, -22, 4);
        cube(b, "spike_b", -1, -17, 4);
        cube(b, "spike_b", -1, -12, 4);
        cube(b, "spike_c", -1, -7, 4);
        PartDefinition torso = hips.addOrReplaceChild("torso", b, PartPose.ZERO);

        // Five ribs, each its own part centred on its pivot so the breathing
        // scale swells them in place.
        String[] ribBoxes = {"rib_a", "rib_a", "rib_b", "rib_b", "rib_c"};
        for (int r = 0; r < 5; r++) {
            UvLayout.Box rb = UvLayout.box(ribBoxes[r]);
            // The box is centred on its pivot in x and y so that scaling keeps it in place. Depth
            // starts at -6, in front of the chest.
            CubeListBuilder rib = CubeListBuilder.create()
                    .texOffs(rb.u(), rb.v())
                    .addBox(-rb.w() / 2f, -rb.h() / 2f, -6, rb.w(), rb.h(), rb.d());
            // The pivots fall at y = -25, -21, -17, -13 and -9, so the ribs are 4 px apart down
            // the chest.
            torso.addOrReplaceChild("rib" + r, rib, PartPose.offset(0, -25 + 4 * r, 0));
        }

        // --- neck: stub plus two cords ---
        b = CubeListBuilder.create();
        cube(b, "neck", -2, -10, -2);
        cube(b, "neck_cord", -2.5f, -9, -3);         // left cord
        cube(b, "neck_cord", 1.5f, -9, -3);          // right cord
        PartDefinition neck = torso.addOrReplaceChild("neck", b, PartPose.offset(0, -29, 0));

        // --- head: cranium, muzzle, cheeks, teeth, ears, horns ---
        b = CubeListBuilder.create();
        cube(b, "cranium", -6, -18, -5);
        cube(b, "brow", -6.5f, -14, -7);
        cube(b, "muzzle", -4, -9, -9);
        cube(b, "cheek", -6.5f, -9, -7);             // left cheek
        cube(b, "cheek", 3.5f, -9, -7);              // right cheek
        cube(b, "tooth_row", -4, -4, -9);
        cube(b, "fang", -3.5f, -4, -9);              // left upper fang
        cube(b, "fang", 2.5f, -4, -9);               // right upper fang
        cube(b, "ear", -8, -16, -1);                 // left ear
        cube(b, "ear", 6, -16, -1);                  // right ear
        cube(b, "horn", -3, -22, -1);                // left horn
        cube(b, "horn", 2, -22, -1);                 // right horn
        PartDefinition head = neck.addOrReplaceChild("head", b, PartPose.offset(0, -10, 0));

        // Eyes: separate parts so the constructor can scale them.
        UvLayout.Box eb = UvLayout.box("eye");
        for (int side = -1; side <= 1; side += 2) {
            // side -1 puts "eye_r" at x = -4, on the same negative-x side as arm_r and leg_r.
            head.addOrReplaceChild(side < 0 ? "eye_r" : "eye_l",
                    CubeListBuilder.create().texOffs(eb.u(), eb.v())
                            .addBox(-3, -3, -1, 6, 6, 2),
                    PartPose.offset(side * 4f, -10.5f, -5.25f));
        }

        // Jaw: hangs from its own pivot so it can open.
        b = CubeListBuilder.create();
        cube(b, "jaw", -4, 0, -8);
        cube(b, "jaw_teeth", -3.5f, -1, -8);
        cube(b, "fang", -3, -2, -8);                 // left lower fang
        cube(b, "fang", 2, -2, -8);                  // right lower fang
        cube(b, "chin_spike", -1, 4, -8);
        head.addOrReplaceChild("jaw", b, PartPose.offset(0, -3, -2));

        addArm(torso, "r", -11, -1);
        addArm(torso, "l", 11, 1);
        addLeg(hips, "r", -5);
        addLeg(hips, "l", 5);

        return LayerDefinition.create(mesh, UvLayout.SIZE, UvLayout.SIZE);
    }

    private static void addArm(PartDefinition torso, String s, float x, float thumbSide) {
        // Upper arm: shoulder cap + upper arm.
        CubeListBuilder b = CubeListBuilder.create();
        cube(b, "shoulder", -3, -2, -3);
        cube(b, "upper_arm", -2.5f, 0, -2.5f);
        PartDefinition arm = torso.addOrReplaceChild("arm_" + s, b, PartPose.offset(x, -29, 0));

        b = CubeListBuilder.create();
        cube(b, "forearm", -2.5f, 0, -2.5f);
        cube(b, "elbow_spike", -1, -2, 2);
        PartDefinition fore = arm.addOrReplaceChild("fore_" + s, b, PartPose.offset(0, 20, 0));

        b = CubeListBuilder.create();
        cube(b, "palm", -3.5f, 0, -1.5f);
        PartDefinition hand = fore.addOrReplaceChild("hand_" + s, b, PartPose.offset(0, 22, 0));

        // Four two-phalanx fingers (UV ids finger_<len>).
        for (int i = 0; i < 4; i++) {
            int a = FINGER_LEN[i][0], c = FINGER_LEN[i][1];
            b = CubeListBuilder.create();
            cube(b, "finger_" + a, -0.5f, 0, -0.5f);
            // The fingers sit at x = -3, -1, 1 and 3 across the palm, 7 px below the wrist pivot.
            PartDefinition f = hand.addOrReplaceChild("f" + i + "a_" + s, b,
                    PartPose.offset(-3 + 2 * i, 7, 0));
            b = CubeListBuilder.create();
            cube(b, "finger_" + c, -0.5f, 0, -0.5f);
            // The outer phalanx pivots at the end of the inner one, so its offset equals the inner
            // length.
            f.addOrReplaceChild("f" + i + "b_" + s, b, PartPose.offset(0, a, 0));
        }
        // Two-phalanx thumb on the outer palm edge.
        b = CubeListBuilder.create();
        cube(b, "finger_6", -0.5f, 0, -0.5f);
        // thumbSide is -1 for the right hand and +1 for the left, so the thumb sits at x = ∓4 and
        // rolls outward by 0.5 rad.
        PartDefinition th = hand.addOrReplaceChild("th_a_" + s, b,
                PartPose.offsetAndRotation(thumbSide * 4, 1, 0, 0, 0, -thumbSide * 0.5f));
        b = CubeListBuilder.create();
        cube(b, "finger_5", -0.5f, 0, -0.5f);
        th.addOrReplaceChild("th_b_" + s, b, PartPose.offset(0, 6, 0));
    }

    private static void addLeg(PartDefinition hips, String s, float x) {
        // Thigh with a knee cap.
        CubeListBuilder b = CubeListBuilder.create();
        cube(b, "thigh", -3, 0, -3);
        cube(b, "knee_cap", -1, 15, -5);
        PartDefinition leg = hips.addOrReplaceChild("leg_" + s, b, PartPose.offset(x, 0, 0));

        b = CubeListBuilder.create();
        cube(b, "shin", -2, 0, -2);
        // The shin and foot offsets use THIGH and SHIN, so legHeight agrees with the mesh as long
        // as the constants and the part offsets change together.
        PartDefinition shin = leg.addOrReplaceChild("shin_" + s, b, PartPose.offset(0, THIGH, 0));

        // Foot: sole plus three toes.
        b = CubeListBuilder.create();
        cube(b, "foot", -3, 0, -7);
        cube(b, "toe", -3, 0, -10);                 // left toe
        cube(b, "toe", -1, 0, -10);                 // centre toe
        cube(b, "toe", 1, 0, -10);                  // right toe
        shin.addOrReplaceChild("foot_" + s, b, PartPose.offset(0, SHIN, 0));
    }

    // --- procedural posing ---------------------------------------------------

    /** Vertical reach of a leg from hip to sole for the given thigh and knee bends. */
    private static float legHeight(float thigh, float knee) {
        // With no bend this is 18 + 20 + 2 = 40, matching the hips' rest offset of -40. For the
        // lurk crouch (-0.05, 0.1), cos(-0.05) ≈ cos(0.05) ≈ 0.99875, giving about 17.98 + 19.98 +
        // 2 ≈ 39.95. The hips therefore drop about 0.05 px so the soles stay on the ground.
        return THIGH * Mth.cos(thigh) + SHIN * Mth.cos(thigh + knee) + FOOT;
    }

    /** Writes a leg pose; the foot counter-rotates to stay flat. */
    private static void leg(float[] p, int base, float thigh, float knee) {
        p[base] = thigh;
        p[base + 1] = knee;
        // The foot cancels the summed thigh and knee pitch, so the sole stays level with the hips
        // whatever the bend.
        p[base + 2] = -(thigh + knee);
    }

    /** Writes an arm pose; the shoulder pitch is taken relative to the torso bow. */
    private static void arm(float[] p, int base, float sx, float sy, float sz, float elbow, float wrist, float fingers) {
        // The arm hangs from the torso, so the torso bow is subtracted to make sx a pitch relative
        // to the hips. TORSO_X must therefore be written before any arm() call for the same pose.
        p[base] = sx - p[TORSO_X];
        p[base + 1] = sy;
        p[base + 2] = sz;
        p[base + 3] = elbow;
        p[base + 4] = wrist;
        p[base + 5] = fingers;
    }

    private void computeTarget(DwellerEntity e, float limbSwing, float amt, float t,
                               float yaw, float pitch, float[] p) {
        // The buffer is zeroed first, so every slot a state leaves unset, including the default
        // case below, reads as zero.
        java.util.Arrays.fill(p, 0f);
        float a = Mth.clamp(amt, 0f, 1f);
        // Look angles come in degrees and are clamped to ±70° yaw and ±40° pitch before
        // conversion, so the head cannot turn past the rig.
        float yawRad = Mth.clamp(yaw, -70f, 70f) * Mth.DEG_TO_RAD;
        float pitchRad = Mth.clamp(pitch, -40f, 40f) * Mth.DEG_TO_RAD;

        // This sway goes into the torso bow only. Rib swelling comes from BREATH, which several
        // states overwrite.
        float breathe = Mth.sin(t * 0.09f) * 0.02f;   // idle chest breath
        p[BREATH] = Mth.sin(t * 0.11f) * 0.035f;   // lazy breath swell

        switch (e.getDwellerState()) {
            // Lurking / watching: shallow crouch, slow head scans with rare
            // twitches, small weight shifts.
            case LURK, WATCH -> {
                float sitT = -0.05f, sitK = 0.1f;
                float cyc = limbSwing * 0.5f;
                // Rare micro-twitch: two incommensurate waves gate when the
                // head snaps.
                float twitch = Math.max(0f, Mth.sin(t * 0.37f)
                        * Mth.sin(t * 0.113f) - 0.85f) * 6f;
                p[HIPS_Y] = -legHeight(sitT, sitK);
                p[TORSO_X] = 0.1f + breathe;       // hunched forward
                p[TORSO_Z] = Mth.sin(t * 0.021f) * 0.025f;  // slow weight shift
                // twitch is zero unless the product of the two sines exceeds 0.85, so it ranges
                // from 0 to 0.9 and adds at most 0.18 rad of pitch here.
                p[HEAD_X] = -0.12f + pitchRad * 0.9f + twitch * 0.2f;
                p[HEAD_Y] = yawRad * 0.9f + twitch * 0.3f;
                p[HEAD_Z] = 0.18f + Mth.sin(t * 0.05f) * 0.12f + twitch * 0.5f;
                p[JAW] = 0.08f + Math.max(0f, Mth.sin(t * 0.13f)) * 0.1f;
                float sway = Mth.sin(t * 0.04f) * 0.03f;
                float swing = Mth.cos(cyc) * 0.25f * a;
                // Right claws twitch independently of the head snap.
                float clawTwitch = -0.35f - Math.max(0f,
                        Mth.sin(t * 0.19f + 1.3f) - 0.7f) * 1.2f;
                // clawTwitch stays between -0.71 and -0.35, so the right hand only ever curls
                // tighter than the left's fixed -0.35.
                arm(p, ARM_R, 0.03f + sway - swing, 0f, 0.08f, -0.22f, -0.08f, clawTwitch);
                arm(p, ARM_L, 0.03f - sway + swing, 0f, -0.08f, -0.22f, -0.08f, -0.35f);
                leg(p, LEG_R, sitT + Mth.cos(cyc) * 0.55f * a,
                        sitK + Math.max(0f, -Mth.sin(cyc)) * 0.7f * a);
                leg(p, LEG_L, sitT - Mth.cos(cyc) * 0.55f * a,
                        sitK + Math.max(0f, Mth.sin(cyc)) * 0.7f * a);
            }
            // Investigating: tense half-crouch, head tracking its look target.
            case INVESTIGATE -> {
                float sitT = -0.35f, sitK = 0.6f;
                float cyc = limbSwing * 0.6f;
                p[HIPS_Y] = -legHeight(sitT, sitK);
                p[TORSO_X] = 0.55f + breathe;
                p[TORSO_Y] = Mth.cos(cyc) * 0.10f * a;   // wary weight shift
                p[HEAD_X] = -0.5f + pitchRad;
                p[HEAD_Y] = yawRad * 0.9f;
                p[HEAD_Z] = Mth.sin(t * 0.08f) * 0.1f;
                p[JAW] = 0.15f;
                float swing = Mth.cos(cyc) * 0.5f * a;
                arm(p, ARM_R, -0.1f - swing, 0f, 0.06f, -0.45f, -0.2f, -0.5f);
                arm(p, ARM_L, -0.1f + swing, 0f, -0.06f, -0.45f, -0.2f, -0.5f);
                leg(p, LEG_R, sitT + Mth.cos(cyc) * 0.6f * a,
                        sitK + Math.max(0f, -Mth.sin(cyc)) * 0.6f * a);
                leg(p, LEG_L, sitT - Mth.cos(cyc) * 0.6f * a,
                        sitK + Math.max(0f, Mth.sin(cyc)) * 0.6f * a);
            }
            // Hunting / fleeing: deep crouched run, head low and forward,
            // claws reaching.
            case HUNT, FLEE -> {
                float sitT = -0.87f, sitK = 1.75f;
                float cyc = limbSwing * 0.75f;
                // Reaches full strength once amt is about 0.71 (1 / 1.4), so the run pose
                // saturates before top speed.
                float run = Mth.clamp(a * 1.4f, 0f, 1f);
                float c = Mth.cos(cyc) * run;
                float s = Mth.sin(cyc) * run;
                // sin(2·cyc) bobs the hips twice per stride, up to ±1.2 px at full run.
                p[HIPS_Y] = -legHeight(sitT, sitK) + Mth.sin(cyc * 2f) * 1.2f * run;
                p[TORSO_X] = 1.3f + Mth.sin(cyc * 2f) * 0.06f * run + breathe;
                p[TORSO_Y] = c * 0.12f;
                p[HEAD_X] = -1.2f + pitchRad * 0.5f;
                p[HEAD_Y] = yawRad * 0.8f;
                p[HEAD_Z] = Mth.sin(t * 0.5f) * 0.05f * run;
                p[JAW] = 0.35f + Math.max(0f, Mth.sin(t * 0.8f)) * 0.25f * run;
                p[BREATH] = Mth.sin(t * 0.6f) * 0.06f;
                // Claws swing against the stride.
                arm(p, ARM_R, -0.8f + c * 0.75f, 0f, 0.12f,
                        0.1f + Math.max(0f, -c) * 0.3f, -0.7f, 0.4f);
                arm(p, ARM_L, -0.8f - c * 0.75f, 0f, -0.12f,
                        0.1f + Math.max(0f, c) * 0.3f, -0.7f, 0.4f);
                leg(p, LEG_R, sitT + s * 0.6f, sitK - s * 0.2f);
                leg(p, LEG_L, sitT - s * 0.6f, sitK + s * 0.2f);
            }
            // Roaring: head thrown back, chest swelled, jaw wide, arms wide
            // and the legs planted.
            case ROAR -> {
                float sitT = -0.25f, sitK = 0.5f;
                float shake = Mth.sin(t * 3.4f);   // the held breath shakes a little
                p[HIPS_Y] = -legHeight(sitT, sitK);
                p[TORSO_X] = -0.3f + shake * 0.03f;
                p[TORSO_Z] = shake * 0.04f;
                p[HEAD_X] = -0.95f;
                p[HEAD_Y] = shake * 0.08f;
                p[HEAD_Z] = shake * 0.06f;
                p[JAW] = 1.15f;                    // fully open
                p[BREATH] = 0.09f;                 // inhalation, held
                arm(p, ARM_R, -0.55f, 0f, 0.85f, -0.95f, -0.3f, -0.55f);
                arm(p, ARM_L, -0.55f, 0f, -0.85f, -0.95f, -0.3f, -0.55f);
                leg(p, LEG_R, sitT, sitK);
                leg(p, LEG_L, sitT, sitK);
            }
            // Carrying: pose depends on the carry mode.
            case CARRY -> {
                // The carry mode decides torso, head and arms. Modes it does not list keep only
                // the shared leg, jaw and breath values.
                carryPose(e.getCarryMode(), p, limbSwing, a, t, yawRad);
            }
            // Feeding: tucked knees, head bowed, chewing jaw.
            case FEED -> {
                float sitT = -0.95f, sitK = 1.85f;
                float bite = Mth.sin(t * 1.1f);
                p[HIPS_Y] = -legHeight(sitT, sitK);
                p[TORSO_X] = 1.05f + Mth.sin(t * 0.6f) * 0.04f;
                p[TORSO_Z] = Mth.sin(t * 0.8f) * 0.04f;
                p[HEAD_X] = -0.45f + Mth.sin(t * 0.7f) * 0.18f;
                p[HEAD_Y] = Mth.sin(t * 0.45f) * 0.25f;
                p[HEAD_Z] = Mth.sin(t * 0.9f) * 0.2f;
                p[JAW] = 0.55f + bite * 0.45f;
                p[BREATH] = Mth.sin(t * 0.5f) * 0.06f;
                arm(p, ARM_R, -0.95f, -0.3f, 0f, -0.4f, -0.5f, 0.9f);
                arm(p, ARM_L, -0.95f, 0.3f, 0f, -0.4f, -0.5f, 0.9f);
                leg(p, LEG_R, sitT, sitK);
                leg(p, LEG_L, sitT, sitK);
            }
            // Hanging: arms stretched overhead, a held strain shiver.
            case HANG -> {
                float sitT = -0.05f, sitK = 0.1f;
                float strain = Mth.sin(t * 0.9f);
                p[HIPS_Y] = -legHeight(sitT, sitK);
                p[TORSO_X] = -0.12f + strain * 0.03f;
                p[HEAD_X] = -0.6f;                 // chin up
                p[HEAD_Z] = strain * 0.05f;
                p[JAW] = 0.7f + strain * 0.2f;
                arm(p, ARM_R, -2.85f, -0.1f, 0f, -0.35f, 0f, 0.9f);
                arm(p, ARM_L, -2.85f, 0.1f, 0f, -0.35f, 0f, 0.9f);
                leg(p, LEG_R, sitT, sitK);
                leg(p, LEG_L, sitT, sitK);
            }
            // Stunned: head weaving, hands up.
            case STUNNED -> {
                float sitT = -0.05f, sitK = 0.1f;
                float shake = Mth.sin(t * 1.7f);
                p[HIPS_Y] = -legHeight(sitT, sitK);
                p[TORSO_X] = 0.3f;
                p[TORSO_Z] = shake * 0.05f;
                p[HEAD_X] = 0.35f;                 // head down
                p[HEAD_Z] = shake * 0.25f;
                p[JAW] = 0.6f;                     // slack
                arm(p, ARM_R, -2.55f, -0.25f, 0f, -1.5f, 0f, -0.8f);
                arm(p, ARM_L, -2.55f, 0.25f, 0f, -1.5f, 0f, -0.8f);
                leg(p, LEG_R, sitT, sitK);
                leg(p, LEG_L, sitT, sitK);
            }
            default -> { /* idle rig */ }
        }
    }

    /**
     * Carry poses: a shared crouched trundle for the legs, with mode-specific
     * torso, head and arm poses.
     */
    private void carryPose(CarryMode mode, float[] p, float limbSwing, float amt,
            float t, float yawRad) {
        float sitT = -0.3f, sitK = 0.6f;   // carrying crouch
        float cyc = limbSwing * 0.7f;      // the trundle
        // Reaches full strength once amt is about 0.77 (1 / 1.3).
        float run = Mth.clamp(amt * 1.3f, 0f, 1f);
        // abs(sin) peaks twice per trundle cycle, once for each footfall. At full run it lifts the
        // hips up to 1.4 px.
        p[HIPS_Y] = -legHeight(sitT, sitK) + Math.abs(Mth.sin(cyc)) * 1.4f * run;
        // These writes use the same formula as leg(), with the foot cancelling thigh plus knee,
        // and are set out inline here.
        p[LEG_R] = sitT + Mth.cos(cyc) * 1.0f * run;
        p[LEG_R + 1] = sitK + Math.max(0f, -Mth.sin(cyc)) * 1.0f * run;
        p[LEG_R + 2] = -(p[LEG_R] + p[LEG_R + 1]);
        p[LEG_L] = sitT - Mth.cos(cyc) * 1.0f * run;
        p[LEG_L + 1] = sitK + Math.max(0f, Mth.sin(cyc)) * 1.0f * run;
        p[LEG_L + 2] = -(p[LEG_L] + p[LEG_L + 1]);
        p[TORSO_Y] = Mth.cos(cyc) * 0.06f * run;
        p[JAW] = 0.2f + Mth.sin(t * 0.6f) * 0.08f;
        p[BREATH] = Mth.sin(t * 0.5f) * 0.05f;
        switch (mode) {
            case SHOULDERS -> {
                // Load on the shoulders: arms raised and hooked over it.
                p[TORSO_X] = 0.28f + Mth.sin(cyc * 2f) * 0.03f * run;
                // HEAD_X is relative to the bowed torso, so subtracting the bow leaves a net 0.15
                // rad pitch. The same idea gives 0.6 in the cradle pose and 0.05 when dragging.
                p[HEAD_X] = 0.15f - p[TORSO_X];   // keeps the head near level
                p[HEAD_Y] = yawRad * 0.4f;
                arm(p, ARM_R, -1.42f, -0.16f, 0f, 0.05f, -0.15f, 1.05f);
                arm(p, ARM_L, -1.42f, 0.16f, 0f, 0.05f, -0.15f, 1.05f);
            }
            case CRADLE -> {
                // Load held in front: elbows bent, head turned aside.
                p[TORSO_X] = 0.22f + Mth.sin(cyc * 2f) * 0.03f * run;
                p[HEAD_X] = -p[TORSO_X] + 0.6f;
                p[HEAD_Y] = 0.45f + Mth.sin(t * 0.07f) * 0.08f;
                p[HEAD_Z] = Mth.sin(t * 0.05f) * 0.08f;
                arm(p, ARM_R, -0.55f, -0.4f, 0f, -1.05f, -0.05f, 0.5f);
                arm(p, ARM_L, -0.55f, 0.12f, 0f, -1.05f, -0.05f, 0.5f);
            }
            case DRAG_ARMS, DRAG_ANKLES -> {
                // Dragging behind: arms trailing back, head glancing back now
                // and then.
                p[TORSO_X] = 0.55f + Mth.sin(cyc * 2f) * 0.05f * run;
                boolean ankles = mode == CarryMode.DRAG_ANKLES;
                float lookBack = Math.max(0f, Mth.sin(t * 0.045f));
                p[HEAD_X] = -p[TORSO_X] + 0.05f;  // offset from the bowed torso
                p[HEAD_Y] = lookBack * 1.1f;
                p[HEAD_Z] = Mth.sin(t * 0.3f) * 0.05f;
                float pull = Mth.sin(cyc) * 0.12f * run;
                // The conditional binds before the addition, so with ankles the shoulder pitch is
                // a fixed 0.80 and only the arm drag adds the pull.
                arm(p, ARM_R, ankles ? 0.80f : 0.55f + pull, 0.18f, 0f, -0.1f, 0.1f, 1.15f);
                arm(p, ARM_L, ankles ? 0.80f : 0.55f - pull, -0.18f, 0f, -0.1f, 0.1f, 1.15f);
            }
            default -> { }
        }
    }

    @Override
    public void setupAnim(DwellerEntity e, float limbSwing, float amt, float t, float yaw, float pitch) {
        float[] target = new float[SLOTS];
        computeTarget(e, limbSwing, amt, t, yaw, pitch, target);

        // The map holds its keys weakly, so an entity that is no longer referenced elsewhere drops
        // its smoothed pose without explicit removal.
        float[] cur = smoothed.get(e);
        if (cur == null) {
            // First sighting: snap to the target.
            cur = java.util.Arrays.copyOf(target, SLOTS + 1);
            smoothed.put(e, cur);
        } else {
            float dt = t - cur[SLOTS];
            // dt is in the units of t. A negative dt or a gap above 20 means the stored pose no
            // longer matches this timeline, so the pose is replaced rather than blended.
            if (dt < 0f || dt > 20f) {
                // Clock went back or skipped far ahead: snap instead of easing
                // from a stale pose.
                System.arraycopy(target, 0, cur, 0, SLOTS);
            } else {
                // The blend factor depends on elapsed time, so the result does not change with
                // frame rate. With dt = 1 tick, k = 1 - e^-0.35 ≈ 0.30, so 30% of the remaining
                // gap closes. With dt = 2, k ≈ 0.50, the same as two one-tick steps.
                float k = 1f - (float) Math.exp(-dt * 0.35f);   // exponential pose blend
                for (int i = 0; i < SLOTS; i++) cur[i] += (target[i] - cur[i]) * k;
            }
        }
        // The tick is stored on every path, snap or blend, so the next frame measures dt from this
        // frame.
        cur[SLOTS] = t;
        apply(cur);
    }

    private void apply(float[] p) {
        // This overwrites the -40 offset from the mesh every frame, so that offset only matters
        // before the first pose is applied.
        hips.y = p[HIPS_Y];
        torso.xRot = p[TORSO_X]; torso.yRot = p[TORSO_Y]; torso.zRot = p[TORSO_Z];
        float br = 1f + p[BREATH];
        // Only x and z are scaled, so the ribs widen and deepen around their centred pivots
        // without growing taller.
        for (ModelPart r : ribs) { r.xScale = br; r.zScale = br; }
        // Neck and head share the head angles. Pitch is split 0.35 + 0.65 and yaw and roll 0.4 +
        // 0.6, so each split sums to 1 and the full slot value is reached at the head.
        neck.xRot = p[HEAD_X] * 0.35f; neck.yRot = p[HEAD_Y] * 0.4f; neck.zRot = p[HEAD_Z] * 0.4f;
        head.xRot = p[HEAD_X] * 0.65f; head.yRot = p[HEAD_Y] * 0.6f; head.zRot = p[HEAD_Z] * 0.6f;
        jaw.xRot = p[JAW];

        applyArm(armR, p, ARM_R);
        applyArm(armL, p, ARM_L);
        applyLeg(legR, p, LEG_R);
        applyLeg(legL, p, LEG_L);
    }

    private static void applyArm(Arm a, float[] p, int b) {
        a.upper.xRot = p[b]; a.upper.yRot = p[b + 1]; a.upper.zRot = p[b + 2];
        a.fore.xRot = p[b + 3];
        a.hand.xRot = p[b + 4];
        float curl = p[b + 5];
        for (int i = 0; i < 4; i++) {
            // Curl grows across the hand: k is 0.85, 0.97, 1.09 and 1.21, and each outer phalanx
            // bends 1.25 times as much. A curl of 0.4 bends the last finger's tip about 0.61 rad.
            float k = 0.85f + 0.12f * i;
            a.fingers[i][0].xRot = curl * k;
            a.fingers[i][1].xRot = curl * k * 1.25f;
        }
        a.thumb[0].xRot = curl * 0.5f;
        a.thumb[1].xRot = curl * 0.7f;
    }

    private static void applyLeg(Leg l, float[] p, int b) {
        l.thigh.xRot = p[b];
        l.shin.xRot = p[b + 1];
        l.foot.xRot = p[b + 2];
    }

    /** Translates a PoseStack through the part chain down to the head. */
    public void translateToHead(PoseStack poseStack) {
        // body is included so its half scale and the 24 px ground offset are applied before the
        // head.
        body.translateAndRotate(poseStack);
        hips.translateAndRotate(poseStack);
        torso.translateAndRotate(poseStack);
        neck.translateAndRotate(poseStack);
        head.translateAndRotate(poseStack);
    }

    /** Renders the whole rig with one colour. */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                               int packedOverlay, int color) {
        body.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
