// Stand-in for Minecraft's ModelPart: a tree of named parts with boxes, pose and visibility; render walks it with a PoseStack.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {

    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return part;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void loadPose(PartPose pose) {
        setPos(pose.x(), pose.y(), pose.z());
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = yScale = zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        setPos(other.x, other.y, other.z);
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        render(poseStack, buffer, light, overlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            Matrix4f m = poseStack.last().pose();
            float a = (color >>> 24) / 255F, r = (color >> 16 & 255) / 255F;
            float g = (color >> 8 & 255) / 255F, b = (color & 255) / 255F;
            for (Cube c : cubes) {
                // Each box gives its eight corners as vertices, with zero UV and an up normal,
                // whereas vanilla emits four vertices for each of six faces with real UVs and face
                // normals.
                for (int i = 0; i < 8; i++) {
                    Vector3f v = m.transformPosition((i & 1) == 0 ? c.minX : c.maxX,
                            (i & 2) == 0 ? c.minY : c.maxY, (i & 4) == 0 ? c.minZ : c.maxZ, new Vector3f());
                    buffer.addVertex(v.x, v.y, v.z).setColor(r, g, b, a).setUv(0, 0)
                            .setOverlay(overlay).setLight(light).setNormal(0, 1, 0);
                }
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, light, overlay, color);
        }
        poseStack.popPose();
    }

    /** A box in part space (pixels / 16 = blocks). */
    public static final class Cube {
        final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float x, float y, float z, float w, float h, float d) {
            minX = x / 16F;
            minY = y / 16F;
            minZ = z / 16F;
            maxX = (x + w) / 16F;
            maxY = (y + h) / 16F;
            maxZ = (z + d) / 16F;
        }
    }
}
