// Stand-in for Minecraft's Camera: position and angles of the view, with the vectors derived from them.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {

    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();

    /** host-side: at the entity's eyes, or 4 blocks behind (in front when mirrored) when detached. */
    public void setup(Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.detached = detached;
        float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        if (mirrored) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        setRotation(yaw, pitch, 0.0F);
        position = entity.getEyePosition();
        if (detached) {
            Vector3f look = getLookVector();
            position = position.add(look.x * -4.0, look.y * -4.0, look.z * -4.0);
        }
    }

    /** host-side: sets the angles (and roll, as NeoForge's camera event does). */
    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F),
                -roll * ((float) Math.PI / 180F));
    }

    public Vec3 getPosition() { return position; }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public boolean isDetached() { return detached; }

    public Vector3f getLookVector() { return rotation.transform(new Vector3f(0, 0, -1)); }

    public Vector3f getUpVector() { return rotation.transform(new Vector3f(0, 1, 0)); }

    public Vector3f getLeftVector() { return rotation.transform(new Vector3f(-1, 0, 0)); }
}
