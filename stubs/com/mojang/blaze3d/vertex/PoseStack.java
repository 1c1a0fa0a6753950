// Stand-in for blaze3d's PoseStack: a real stack of joml pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { last().pose().translate(x, y, z); }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose().scale(x, y, z);
        if (x != y || y != z) {
            p.normal().scale(1 / x, 1 / y, 1 / z);
        } else if (x < 0) {
            p.normal().scale(-1);
        }
    }

    public void mulPose(Quaternionf q) {
        Pose p = last();
        p.pose().rotate(q);
        p.normal().rotate(q);
    }

    public void pushPose() {
        Pose p = last();
        poses.push(new Pose(new Matrix4f(p.pose()), new Matrix3f(p.normal())));
    }

    /**
     * Throws on the last pose, where blaze3d's pops it and fails only on the next use.
     */
    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.pop();
    }

    public Pose last() { return poses.peek(); }

    /** host-side: true when every push was popped. */
    public boolean clear() { return poses.size() == 1; }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
