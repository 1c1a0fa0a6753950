// Stand-in for Minecraft's Explosion: where and by whom (nothing is blown up in the stand-in).
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    @Nullable
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 center() { return center; }
    public float radius() { return radius; }

    /** The living entity behind it: the source itself, or a projectile's living owner. */
    @Nullable
    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof Projectile p) return p.getOwner() instanceof LivingEntity owner ? owner : null;
        return source instanceof LivingEntity l ? l : null;
    }
}
