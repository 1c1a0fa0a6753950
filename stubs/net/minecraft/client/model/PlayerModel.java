// Stand-in for Minecraft's PlayerModel: the humanoid model with sleeves, pants and jacket following the limbs.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {

    public final ModelPart leftSleeve, rightSleeve, leftPants, rightPants, jacket;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
        jacket = root.getChild("jacket");
    }

    /** host-side: the wide or slim player mesh behind ModelLayers.PLAYER / PLAYER_SLIM. */
    public static LayerDefinition createLayer(boolean slim) {
        // Unlike vanilla, the hat, jacket, sleeve and pants boxes are not inflated and get no
        // texture offsets, so each overlay matches its limb exactly; slim arms also keep the wide
        // arms' pivot height, and no ear or cloak parts exist.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        int arm = slim ? 3 : 4;
        for (String s : new String[] {"head", "hat"}) {
            root.addOrReplaceChild(s, CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8), PartPose.ZERO);
        }
        for (String s : new String[] {"body", "jacket"}) {
            root.addOrReplaceChild(s, CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4), PartPose.ZERO);
        }
        for (String s : new String[] {"right_arm", "right_sleeve"}) {
            root.addOrReplaceChild(s, CubeListBuilder.create().addBox(1 - arm, -2, -2, arm, 12, 4),
                    PartPose.offset(-5, 2, 0));
        }
        for (String s : new String[] {"left_arm", "left_sleeve"}) {
            root.addOrReplaceChild(s, CubeListBuilder.create().addBox(-1, -2, -2, arm, 12, 4), PartPose.offset(5, 2, 0));
        }
        for (String s : new String[] {"right_leg", "right_pants", "left_leg", "left_pants"}) {
            root.addOrReplaceChild(s, CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4),
                    PartPose.offset(s.startsWith("right") ? -1.9F : 1.9F, 12, 0));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.visible = rightSleeve.visible = leftPants.visible = rightPants.visible = jacket.visible = visible;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }
}
