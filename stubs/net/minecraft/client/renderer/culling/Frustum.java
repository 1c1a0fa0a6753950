// Stand-in for Minecraft's Frustum: a view cone from the camera (half angle from the field of view, 128 blocks deep).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {

    private final Vec3 eye, look;
    private final double half;

    /** host-side: a cone at eye along look; fov in degrees, widened for a wide screen. */
    public Frustum(Vec3 eye, Vec3 look, double fov) {
        this.eye = eye;
        this.look = look.normalize();
        this.half = Math.toRadians(Math.min(89.0, fov * 0.9));
    }

    public boolean isVisible(AABB box) {
        Vec3 c = box.getCenter().subtract(eye);
        double d = c.length(), r = box.getSize();
        if (box.inflate(0.5).contains(eye) || d <= r) {
            return true;
        }
        return d - r < 128 && Math.acos(Math.max(-1, Math.min(1, c.dot(look) / d))) <= half + Math.asin(r / d);
    }
}
