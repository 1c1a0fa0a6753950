/*
 * Defines a thrown projectile that flies normally until its first hit on the server. Then it
 * freezes, turns off gravity and sets a synced stuck flag, so clients also switch to stationary
 * flame and smoke particles. The hit also places a light block in the first air at or up to two
 * blocks above the flare. Each stuck tick advances burn; once isBurning turns false the server
 * discards the flare, and remove clears the light block if it is still there. The stuck flag, burn
 * count and light position are saved so a reloaded flare carries on.
 */
package dev.belbero.entity;

import dev.belbero.DwellerConfig;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown flare: it sticks where it lands, burns for the configured time and
 * places a light block there while it burns.
 */
public class FlareEntity extends ThrowableItemProjectile {
    /**
     * Carries the stuck state to clients, which cannot run onHit themselves.
     */
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
        SynchedEntityData.defineId(FlareEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Local copy of the stuck state. The server sets it in onHit and clients get it in
     * onSyncedDataUpdated.
     */
    private boolean stuck;
    /**
     * Ticks since sticking. Each side counts on its own.
     */
    private int burn;
    /**
     * Stays null when the three checked blocks are all non-air. Then nothing is placed or cleared.
     */
    @Nullable
    private BlockPos lightPos;

    public FlareEntity(EntityType<? extends FlareEntity> type, Level level) {
        super(type, level);
    }

    public FlareEntity(Level level, LivingEntity thrower) {
        super(ModEntities.FLARE.get(), thrower, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.FLARE.get();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STUCK, false);
    }

    /** A client learns from the server that the flare has stuck. */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (DATA_STUCK.equals(accessor)) {
            stuck = entityData.get(DATA_STUCK);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Stuck", stuck);
        tag.putInt("Burn", burn);
        if (lightPos != null) {
            // Omitted when null, so readAdditionalSaveData restores null through its contains
            // check.
            tag.putLong("LightPos", lightPos.asLong());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        stuck = tag.getBoolean("Stuck");
        // Mirrors the loaded state into synced data so clients see a stuck flare after a reload.
        entityData.set(DATA_STUCK, stuck);
        burn = tag.getInt("Burn");
        lightPos = tag.contains("LightPos") ? BlockPos.of(tag.getLong("LightPos")) : null;
    }

    /** True while lit. */
    public boolean isBurning() {
        // Example: with 30 seconds configured the limit is 600, so the flare is lit for burn
        // values 0 to 599. It is never lit before sticking.
        return stuck && burn < DwellerConfig.FLARE_SECONDS.get() * 20;
    }

    @Override
    protected void onHit(HitResult result) {
        // Only the first hit counts, and only on the server. The client learns of it through
        // DATA_STUCK.
        if (stuck || level().isClientSide) {
            return;
        }
        stuck = true;
        entityData.set(DATA_STUCK, true);
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        if (level() instanceof ServerLevel sl) {
            // Plant the light block in the first air block at or just above the flare.
            BlockPos at = blockPosition();
            // Checks the flare's block, then one and two above. The null test ends the loop at the
            // first air block.
            for (int i = 0; i < 3 && lightPos == null; i++) {
                BlockPos p = at.above(i);
                if (sl.getBlockState(p).isAir()) {
                    lightPos = p;
                }
            }
            if (lightPos != null) {
                // Flag 3 updates neighbours and sends the change to clients.
                sl.setBlock(lightPos, Blocks.LIGHT.defaultBlockState(), 3);
            }
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.8f);
        }
    }

    @Override
    public void tick() {
        if (!stuck) {
            // The projectile's own tick moves it and finds the collision that calls onHit. It is
            // skipped once stuck, so the flare stays put.
            super.tick();
            if (level().isClientSide) {
                level().addParticle(ParticleTypes.FLAME, getX(), getY(), getZ(), 0, 0, 0);
            }
            return;
        }
        // Motion is zeroed again every tick so nothing can carry the stuck flare away.
        setDeltaMovement(Vec3.ZERO);
        burn++;
        if (level().isClientSide) {
            level().addParticle(ParticleTypes.FLAME, getX(), getY() + 0.1, getZ(),
                (random.nextDouble() - 0.5) * 0.03, 0.06, (random.nextDouble() - 0.5) * 0.03);
            if (burn % 2 == 0) {
                level().addParticle(ParticleTypes.SMOKE, getX(), getY() + 0.3, getZ(), 0, 0.05, 0);
            }
            return;
        }
        // Crackles on the server every 40 ticks, at burn 40, 80 and so on.
        if (burn % 40 == 0) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 1.0f, 1.2f);
        }
        // If the configured time is 0 or less, this discards the flare on its first stuck tick.
        if (!isBurning()) {
            discard();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears the block only if it is still a light block, so anything placed there since is
        // kept. Runs for every removal reason.
        if (lightPos != null && level() instanceof ServerLevel sl && sl.getBlockState(lightPos).is(Blocks.LIGHT)) {
            sl.setBlock(lightPos, Blocks.AIR.defaultBlockState(), 3);
        }
        super.remove(reason);
    }
}
