// Stand-in for Minecraft's Entity: id, UUID, position, rotation, motion against block shapes with step-up, pose, riding, synched data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random;
    protected final SynchedEntityData entityData;
    public int tickCount;
    public int invulnerableTime;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    public float fallDistance;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot, eyeHeight;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround, noGravity, shiftKeyDown, sprinting, invisible, silent;
    private Pose pose = Pose.STANDING;
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private RemovalReason removalReason;
    @Nullable private Component customName;
    private float moveDist;
    private float nextStep = 1.0F;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Seeded from the level's random here, so a run repeats; Minecraft's Entity takes
        // RandomSource.create() with a random seed.
        this.random = level == null ? RandomSource.create() : RandomSource.create(level.random.nextLong());
        this.uuid = new UUID(random.nextLong() & ~0xF000L | 0x4000L,
                random.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) { }
    public SynchedEntityData getEntityData() { return entityData; }

    /** host-side: what a chunk keeps of the entity as it unloads: position, motion, no gravity, then its own data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only position, motion and NoGravity are written, under X, Y, Z and MotionX/Y/Z keys;
        // Minecraft writes Pos, Motion and Rotation lists plus UUID, name, fire, air and more.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putBoolean("NoGravity", noGravity);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** host-side: a new entity takes over what {@link #saveWithoutId} kept, as its chunk loads again. */
    public void load(CompoundTag tag) {
        // Rotation and UUID are not read back: moveTo keeps the new entity's own yRot and xRot,
        // and the fresh UUID stays.
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), yRot, xRot);
        setDeltaMovement(new Vec3(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ")));
        setNoGravity(tag.getBoolean("NoGravity"));
        readAdditionalSaveData(tag);
    }

    // ---- identity

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    @Nullable
    public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public void sendSystemMessage(Component message) { }
    /**
     * Riding is not checked here; Minecraft's shouldBeSaved also returns false for a passenger and
     * for a vehicle carrying exactly one player.
     */
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }

    // ---- position and rotation

    public Vec3 position() { return position; }
    public final double getX() { return position.x; }
    public final double getY() { return position.y; }
    public final double getZ() { return position.z; }
    public BlockPos blockPosition() { return blockPosition; }
    public int getBlockY() { return blockPosition.getY(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(position);
    }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z, yRot, xRot); }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
        for (Entity p : passengers) { positionRider(p); }
    }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) { this.yRot = yRot; }
    }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) { this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    }

    public void setYBodyRot(float rot) { }
    public float getViewYRot(float partialTick) { return yRot; }
    public float getViewXRot(float partialTick) { return xRot; }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * Mth.DEG_TO_RAD;
        float y = -yRot * Mth.DEG_TO_RAD;
        float cy = Mth.cos(y);
        float sy = Mth.sin(y);
        float cx = Mth.cos(x);
        return new Vec3(sy * cx, -Mth.sin(x), cy * cx);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 motion) { setDeltaMovement(deltaMovement.add(motion)); }
    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- size and pose

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        eyeHeight = dimensions.eyeHeight();
        setPos(getX(), getY(), getZ());
    }

    public final double getEyeY() { return getY() + eyeHeight; }
    public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public final Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            refreshDimensions();
        }
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isAttackable() { return true; }

    /**
     * Any collision in a slab 0.1 above and below eye height counts here; Minecraft counts only
     * suffocating blocks at the eyes.
     */
    public boolean isInWall() {
        return !noPhysics && !level.noCollision(this, bb.deflate(0.2, 0.0, 0.2).setMaxY(getEyeY() + 0.1).setMinY(getEyeY() - 0.1));
    }

    public float maxUpStep() { return 0.0F; }

    // ---- ticking

    public void tick() { baseTick(); }

    /** Counts the tick, keeps the last position, and puts a rider on its vehicle. */
    public void baseTick() {
        // Minecraft's baseTick also handles fire, water, lava and portals, none of which happens
        // here.
        tickCount++;
        setOldPosAndRot();
        if (invulnerableTime > 0) { invulnerableTime--; }
        if (vehicle != null && vehicle.isRemoved()) {
            stopRiding();
        } else if (vehicle != null) {
            rideTick();
        }
    }

    /** A rider does not move by itself: it is put where its vehicle places it. */
    public void rideTick() {
        // The rider itself is not ticked here; Minecraft's rideTick calls tick() before the
        // vehicle places it.
        setDeltaMovement(Vec3.ZERO);
        if (vehicle != null) { vehicle.positionRider(this); }
    }

    /** Moves by the given amount, stopped by block shapes and stepping up to {@link #maxUpStep()}. */
    public void move(MoverType type, Vec3 motion) {
        // type is ignored here; Minecraft limits piston movement, backs a sneaking entity off
        // edges and slows it in cobwebs.
        if (noPhysics) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        Vec3 allowed = collide(motion);
        setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean xBlocked = Math.abs(motion.x - allowed.x) > 1.0E-5;
        boolean zBlocked = Math.abs(motion.z - allowed.z) > 1.0E-5;
        horizontalCollision = xBlocked || zBlocked;
        verticalCollision = Math.abs(motion.y - allowed.y) > 1.0E-5;
        onGround = verticalCollision && motion.y < 0.0;
        // Landing only clears fallDistance here; Minecraft first hands it to the block's fallOn,
        // which leads to causeFallDamage.
        if (onGround) { fallDistance = 0.0F; } else if (allowed.y < 0.0) { fallDistance -= (float) allowed.y; }
        Vec3 dm = deltaMovement;
        setDeltaMovement(xBlocked ? 0.0 : dm.x, verticalCollision ? 0.0 : dm.y, zBlocked ? 0.0 : dm.z);
        if (onGround && !isSpectator()) {
            moveDist += (float) allowed.horizontalDistance();
            if (moveDist > nextStep) {
                nextStep = moveDist + 1.0F;
                BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
                BlockState state = level.getBlockState(below);
                if (!state.isAir()) { playStepSound(below, state); }
            }
        }
        level.entityInsideBlocks(this);
        for (Entity p : passengers) { positionRider(p); }
    }

    private Vec3 collide(Vec3 motion) {
        AABB box = getBoundingBox();
        float step = maxUpStep();
        AABB area = box.expandTowards(motion);
        if (step > 0.0F) { area = area.expandTowards(0.0, step, 0.0); }
        List<AABB> shapes = new ArrayList<>();
        // Only block shapes are gathered; Minecraft also collides with the world border and with
        // solid entities such as boats and shulkers.
        for (VoxelShape s : level.getBlockCollisions(this, area)) { shapes.addAll(s.toAabbs()); }
        Vec3 r = collideBoxes(motion, box, shapes);
        boolean blocked = r.x != motion.x || r.z != motion.z;
        if (step > 0.0F && blocked && (onGround || motion.y < 0.0 && r.y != motion.y)) {
            Vec3 up = collideBoxes(new Vec3(0.0, step, 0.0), box, shapes);
            AABB lifted = box.move(up);
            Vec3 side = collideBoxes(new Vec3(motion.x, 0.0, motion.z), lifted, shapes);
            Vec3 down = collideBoxes(new Vec3(0.0, -up.y + Math.min(0.0, motion.y), 0.0), lifted.move(side), shapes);
            if (side.horizontalDistanceSqr() > r.horizontalDistanceSqr() + 1.0E-7) {
                return new Vec3(side.x, up.y + down.y, side.z);
            }
        }
        return r;
    }

    private static Vec3 collideBoxes(Vec3 m, AABB box, List<AABB> shapes) {
        double dy = m.y;
        for (AABB s : shapes) { dy = clip(1, box, s, dy); }
        box = box.move(0.0, dy, 0.0);
        boolean xFirst = Math.abs(m.x) >= Math.abs(m.z);
        double dx = m.x;
        double dz = m.z;
        if (xFirst) {
            for (AABB s : shapes) { dx = clip(0, box, s, dx); }
            box = box.move(dx, 0.0, 0.0);
        }
        for (AABB s : shapes) { dz = clip(2, box, s, dz); }
        box = box.move(0.0, 0.0, dz);
        if (!xFirst) {
            for (AABB s : shapes) { dx = clip(0, box, s, dx); }
        }
        return new Vec3(dx, dy, dz);
    }

    /** How far box may move along an axis (0 x, 1 y, 2 z) before it meets s. */
    private static double clip(int axis, AABB box, AABB s, double d) {
        double e = 1.0E-7;
        double[] bmin = {box.minX, box.minY, box.minZ};
        double[] bmax = {box.maxX, box.maxY, box.maxZ};
        double[] smin = {s.minX, s.minY, s.minZ};
        double[] smax = {s.maxX, s.maxY, s.maxZ};
        for (int a = 0; a < 3; a++) {
            if (a != axis && (bmax[a] <= smin[a] + e || bmin[a] >= smax[a] - e)) { return d; }
        }
        if (d > 0.0 && bmax[axis] <= smin[axis] + e) { return Math.min(d, smin[axis] - bmax[axis]); }
        if (d < 0.0 && bmin[axis] >= smax[axis] - e) { return Math.max(d, smax[axis] - bmin[axis]); }
        return d;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
        SoundType sound = state.getSoundType();
        playSound(sound.getStepSound(), sound.getVolume() * 0.15F, sound.getPitch());
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) { level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch); }
    }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    // ---- damage and interaction

    public boolean hurt(DamageSource source, float amount) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) { return null; }
        // No pickup delay is set here; Minecraft gives the dropped item its default delay.
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // ---- removal

    public boolean isAlive() { return !isRemoved(); }
    public final boolean isRemoved() { return removalReason != null; }
    public void kill() { remove(RemovalReason.KILLED); }
    public final void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }

    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) { removalReason = reason; }
        if (reason.shouldDestroy()) { stopRiding(); }
        ejectPassengers();
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }

    // ---- riding

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    /** Posts EntityMountEvent; unless it is cancelled, gets off any old vehicle and onto this one. */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this || vehicle.isRemoved()) { return false; }
        for (Entity e = vehicle; e != null; e = e.vehicle) {
            if (e == this) { return false; }
        }
        // No canRide check here, so sneaking or a boarding cooldown never refuses a mount as it
        // does in Minecraft, which also posts EntityMountEvent before canAddPassenger.
        if (!force && !vehicle.canAddPassenger(this)) { return false; }
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true)).isCanceled()) { return false; }
        if (isPassenger()) {
            stopRiding();
            if (isPassenger()) { return false; }
        }
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        // Always appended here; on the server Minecraft puts a player first unless a player is
        // already first, which changes getFirstPassenger.
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() { removeVehicle(); }

    /** Posts EntityMountEvent for the dismount; a cancelled one keeps the rider on (unless its vehicle is gone). */
    public void removeVehicle() {
        Entity old = vehicle;
        if (old == null) { return; }
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false)).isCanceled() && !old.isRemoved()) {
            return;
        }
        vehicle = null;
        old.passengers.remove(this);
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) { p.stopRiding(); }
    }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    @Nullable
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }
    public boolean isPassenger() { return vehicle != null; }
    @Nullable
    public Entity getVehicle() { return vehicle; }
    public boolean shouldRiderSit() { return true; }
    public final void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }

    protected void positionRider(Entity passenger, MoveFunction mover) {
        // Always the top centre of this entity's box here; Minecraft uses the type's passenger
        // attachment point minus the rider's vehicle attachment offset.
        if (hasPassenger(passenger)) { mover.accept(passenger, getX(), getY() + getBbHeight(), getZ()); }
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY()
                + ", z=" + getZ() + "]";
    }
}
