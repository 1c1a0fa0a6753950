// Stand-in for Minecraft's ThrowableProjectile: flies under gravity and calls onHit on the first block or entity it meets.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        setPos(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ(), level);
        setOwner(shooter);
    }

    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) { to = hit.getLocation(); }
        EntityHitResult entityHit = null;
        double best = Double.MAX_VALUE;
        AABB sweep = getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0);
        for (Entity e : level().getEntities(this, sweep, this::canHitEntity)) {
            java.util.Optional<Vec3> at = e.getBoundingBox().inflate(0.3).clip(from, to);
            if (at.isPresent() && at.get().distanceToSqr(from) < best) {
                best = at.get().distanceToSqr(from);
                entityHit = new EntityHitResult(e, at.get());
            }
        }
        if (entityHit != null) { hit = entityHit; }
        if (hit.getType() != HitResult.Type.MISS) { onHit(hit); }
        if (isRemoved()) { return; }
        Vec3 dm = getDeltaMovement();
        setPos(getX() + dm.x, getY() + dm.y, getZ() + dm.z);
        dm = dm.scale(0.99);
        // Drag here is always 0.99. Minecraft's ThrowableProjectile slows to 0.8 per tick in water
        // and adds bubble particles there.
        setDeltaMovement(isNoGravity() ? dm : dm.subtract(0.0, getDefaultGravity(), 0.0));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
}
