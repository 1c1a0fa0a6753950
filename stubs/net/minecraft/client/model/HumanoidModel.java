// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs with a plain walking, riding and arm-pose animation.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {

    private static final float PI = (float) Math.PI, DEG = PI / 180F;
    private final ModelPart root;
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        this.root = root;
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public void setAllVisible(boolean visible) {
        head.visible = hat.visible = body.visible = visible;
        rightArm.visible = leftArm.visible = rightLeg.visible = leftLeg.visible = visible;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // No attack swing or idle arm sway is applied here, unlike vanilla's setupAnim.
        head.yRot = netHeadYaw * DEG;
        head.xRot = headPitch * DEG;
        float swing = limbSwing * 0.6662F;
        rightArm.setPos(-5, 2, 0);
        leftArm.setPos(5, 2, 0);
        rightArm.xRot = Mth.cos(swing + PI) * limbSwingAmount;
        leftArm.xRot = Mth.cos(swing) * limbSwingAmount;
        rightArm.yRot = leftArm.yRot = rightArm.zRot = leftArm.zRot = 0;
        rightLeg.xRot = Mth.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(swing + PI) * 1.4F * limbSwingAmount;
        rightLeg.yRot = leftLeg.yRot = rightLeg.zRot = leftLeg.zRot = 0;
        body.xRot = 0;
        if (riding) {
            rightArm.xRot -= PI / 5;
            leftArm.xRot -= PI / 5;
            rightLeg.xRot = leftLeg.xRot = -1.4137F;
            rightLeg.yRot = PI / 10;
            leftLeg.yRot = -PI / 10;
        }
        if (rightArmPose == ArmPose.THROW_SPEAR) {
            rightArm.xRot = rightArm.xRot * 0.5F - PI;
        }
        if (leftArmPose == ArmPose.THROW_SPEAR) {
            leftArm.xRot = leftArm.xRot * 0.5F - PI;
        }
        // Crouching here only tilts the body and arms, whereas vanilla also moves the head, body,
        // arms and legs down and forward.
        if (crouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
        }
        hat.copyFrom(head);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(poseStack, buffer, light, overlay, color);
    }

    public enum ArmPose {
        EMPTY, THROW_SPEAR
    }
}
