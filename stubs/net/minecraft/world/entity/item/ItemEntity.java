// Stand-in for Minecraft's ItemEntity: a dropped stack lying in the world, falling under gravity.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        this.item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }

    /** Falls and slides to a stop; gone after five minutes. */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) { pickupDelay--; }
        Vec3 dm = getDeltaMovement();
        if (!isNoGravity()) { setDeltaMovement(dm.x, dm.y - 0.04, dm.z); }
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is fixed at 0.6 here; Minecraft takes it from the block below.
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        dm = getDeltaMovement();
        setDeltaMovement(dm.x * friction, dm.y * 0.98, dm.z * friction);
        if (++age >= 6000 && !level().isClientSide) { discard(); }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    /**
     * Nothing is saved or read back, whereas Minecraft stores the stack, age and pickup delay.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
}
