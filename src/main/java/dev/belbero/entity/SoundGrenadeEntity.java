/*
 * Defines a thrown projectile that flies normally until its first server-side hit, then stops,
 * turns off gravity and marks itself landed. Landing plays two loud sounds, sends flash and note
 * particles and emits noise once through DwellerNoise. After that each server tick advances
 * ringing and repeats the decoy sound, a note and the noise every 12 ticks. The landed flag and
 * ringing count are saved, and the grenade discards itself once ringing passes the configured
 * duration.
 */
package dev.belbero.entity;

import dev.belbero.DwellerConfig;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModItems;
import dev.belbero.registry.ModSounds;
import dev.belbero.util.DwellerNoise;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown sound grenade: it lands with a flash and a blast, then keeps
 * ringing decoy notes and emitting noise from where it rests for the
 * configured time.
 */
public class SoundGrenadeEntity extends ThrowableItemProjectile {
    /**
     * Set only in onHit on the server and not synced, so it stays false on clients.
     */
    private boolean landed;
    /**
     * Server ticks since landing. It drives both the ring interval and the discard.
     */
    private int ringing;

    public SoundGrenadeEntity(EntityType<? extends SoundGrenadeEntity> type, Level level) {
        super(type, level);
    }

    public SoundGrenadeEntity(Level level, LivingEntity thrower) {
        super(ModEntities.SOUND_GRENADE.get(), thrower, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.SOUND_GRENADE.get();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Landed", landed);
        tag.putInt("Ringing", ringing);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        landed = tag.getBoolean("Landed");
        ringing = tag.getInt("Ringing");
    }

    @Override
    protected void onHit(HitResult result) {
        // Only the first hit counts, and only on the server.
        if (landed || level().isClientSide) {
            return;
        }
        landed = true;
        // Gravity is off and motion zeroed so the grenade rests where it hit.
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        if (level() instanceof ServerLevel sl) {
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE,
                SoundSource.PLAYERS, 2.2f, 1.8f);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.FIREWORK_ROCKET_LARGE_BLAST,
                SoundSource.PLAYERS, 3.0f, 0.9f);
            sl.sendParticles(ParticleTypes.FLASH, getX(), getY() + 0.2, getZ(), 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.NOTE, getX(), getY() + 0.5, getZ(), 8, 0.4, 0.3, 0.4, 1.0);
            emit(sl);
        }
    }

    /** Emit noise at the grenade's position within the configured range. */
    private void emit(ServerLevel sl) {
        // The range comes from config on every call, so a changed value applies from the next
        // emission.
        DwellerNoise.emit(sl, position(), DwellerConfig.GRENADE_NOISE_RANGE.get(), null);
    }

    @Override
    public void tick() {
        if (!landed) {
            // The projectile's own tick moves it and finds the collision that calls onHit.
            super.tick();
            return;
        }
        if (level().isClientSide) {
            return;
        }
        // Ring every 12 ticks until the configured time runs out.
        setDeltaMovement(Vec3.ZERO);
        ringing++;
        // The cast holds because the client returned above.
        ServerLevel sl = (ServerLevel) level();
        // Example: with 10 seconds configured, rings fall at ringing 12, 24 and so on up to 192,
        // which is 16 rings. The grenade is then discarded at 201.
        if (ringing % 12 == 0) {
            sl.playSound(null, getX(), getY(), getZ(), ModSounds.DECOY.get(),
                SoundSource.PLAYERS, 2.4f, 1.1f);
            sl.sendParticles(ParticleTypes.NOTE, getX(), getY() + 0.4, getZ(), 1, 0.3, 0.2, 0.3, 1.0);
            emit(sl);
        }
        // Checked after the ring, so a ring falling on the last tick still plays.
        if (ringing > DwellerConfig.GRENADE_SECONDS.get() * 20) {
            discard();
        }
    }
}
