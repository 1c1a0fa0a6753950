package dev.belbero.entity;

import dev.belbero.DwellerConfig;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModSounds;
import dev.belbero.util.Blood;
import dev.belbero.util.BloodDecals;
import dev.belbero.util.DwellerDamage;
import dev.belbero.util.DwellerNoise;
import dev.belbero.util.DwellerSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A seat the victim rides. Two jobs:
 *
 *  - HOOK / NOOSE / WRISTS / ANKLES: a hanging victim, positioned a fixed drop below the seat.
 *    The victim can only get off by struggling free or being rescued.
 *
 *  - CARRIED: the seat follows the carrier and holds the victim lying down (Pose.SLEEPING),
 *    either cradled in front or draped over the shoulders. A carrying player puts the victim
 *    down by holding sneak.
 *
 * The seat is never saved.
 */
public class VictimSeatEntity extends Entity implements VictimHolder {
    public enum Kind {
        HOOK(2.1, 0.80f), NOOSE(2.4, 0.90f), WRISTS(2.5, 0.5f), ANKLES(3.7, 0.6f), CARRIED(0, 0);
        public final double drop;
        public final float rope;
        private static final Kind[] VALUES = values();
        Kind(double drop, float rope) { this.drop = drop; this.rope = rope; }
        public boolean isHanging() { return this != CARRIED; }
    }

    private static final EntityDataAccessor<Integer> DATA_KIND =
        SynchedEntityData.defineId(VictimSeatEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_PROGRESS =
        SynchedEntityData.defineId(VictimSeatEntity.class, EntityDataSerializers.FLOAT);
    // Noose fade duration in ticks, set from the config when the seat is hung.
    private static final EntityDataAccessor<Integer> DATA_FADE =
        SynchedEntityData.defineId(VictimSeatEntity.class, EntityDataSerializers.INT);
    // How the carried player is held (CarryStyle ordinal): cradled in the arms or draped
    // over the shoulders.
    private static final EntityDataAccessor<Integer> DATA_STYLE =
        SynchedEntityData.defineId(VictimSeatEntity.class, EntityDataSerializers.INT);
    // -1 when hanging. The carrier's entity id when CARRIED.
    private static final EntityDataAccessor<Integer> DATA_CARRIER =
        SynchedEntityData.defineId(VictimSeatEntity.class, EntityDataSerializers.INT);

    /** Entity id of each carrier (keyed by side) → its carry seat; refreshed every tick while
     *  carrying. Only the server's copy is cleared on removal, so a removed seat counts as absent. */
    private static final Map<Integer, VictimSeatEntity> CARRIERS = new ConcurrentHashMap<>();
    /** Is this entity carrying a victim right now? */
    public static boolean isCarrier(Entity e) {
        return carrySeatOf(e) != null;
    }
    /** Client and server copies of a seat share the map in an integrated game: key them by side. */
    private static int key(Level level, int id) {
        // Server ids are never negative, so ~id (always negative) keeps the client's key apart
        // from the server's: id 5 is key 5 on the server and -6 on the client.
        return level.isClientSide ? ~id : id;
    }
    /** The carry seat this entity is carrying, else null. */
    @Nullable
    public static VictimSeatEntity carrySeatOf(Entity passenger) {
        VictimSeatEntity seat = passenger == null ? null : CARRIERS.get(key(passenger.level(), passenger.getId()));
        return seat == null || seat.isRemoved() ? null : seat;
    }

    public enum CarryStyle {
        CRADLE, SHOULDERS;
        private static final CarryStyle[] VALUES = values();
    }

    public CarryStyle getStyle() {
        // Clamped so an out-of-range synced value maps to a valid style instead of throwing.
        return CarryStyle.VALUES[Mth.clamp(entityData.get(DATA_STYLE), 0, CarryStyle.VALUES.length - 1)];
    }

    public void setStyle(CarryStyle style) {
        entityData.set(DATA_STYLE, style.ordinal());
    }

    public void toggleStyle() {
        setStyle(getStyle() == CarryStyle.CRADLE ? CarryStyle.SHOULDERS : CarryStyle.CRADLE);
    }

    /** Lets non-player entities take the seat (debugging). */
    public static volatile boolean debugAnyPassenger;

    private float progress;
    private double floorY;
    private boolean allowDismount;
    // Per-press cooldowns for struggling and helping.
    private int lastPressTick = -100, lastHelpTick = -100;
    public int lastSwitchTick = -100;
    // Distress-call throttle: a hanging victim can only call for help so often.
    private int lastCallTick = -10000;

    public VictimSeatEntity(EntityType<? extends VictimSeatEntity> type, Level level) {
        super(type, level);
        // The seat ignores collisions, so it can sit at a ceiling point or follow the carrier
        // through blocks.
        this.noPhysics = true;
    }

    public static VictimSeatEntity hang(ServerLevel level, Vec3 ceiling, Kind kind, float yaw, double floorY) {
        VictimSeatEntity seat = new VictimSeatEntity(ModEntities.SEAT.get(), level);
        seat.setPos(ceiling.x, ceiling.y, ceiling.z);
        seat.setYRot(yaw);
        seat.yRotO = yaw;
        seat.entityData.set(DATA_KIND, kind.ordinal());
        seat.floorY = floorY;
        // Seconds to ticks: 150 seconds gives 3000 ticks, the same default defineSynchedData uses.
        seat.entityData.set(DATA_FADE, DwellerConfig.NOOSE_FADE_SECONDS.get() * 20);
        return seat;
    }

    /** A carry seat: follows the carrier instead of hanging from the ceiling. */
    public static VictimSeatEntity carried(ServerLevel level, Entity carrier) {
        VictimSeatEntity seat = new VictimSeatEntity(ModEntities.SEAT.get(), level);
        seat.setPos(carrier.getX(), carrier.getY(), carrier.getZ());
        seat.entityData.set(DATA_KIND, Kind.CARRIED.ordinal());
        seat.entityData.set(DATA_CARRIER, carrier.getId());
        return seat;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_KIND, Kind.HOOK.ordinal());
        builder.define(DATA_PROGRESS, 0f);
        builder.define(DATA_CARRIER, -1);
        builder.define(DATA_FADE, 150 * 20);
        builder.define(DATA_STYLE, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean shouldBeSaved() {
        // Together with the empty save methods the seat is never written to disk, so a hang or
        // carry does not survive a reload.
        return false;
    }

    // === shared hooks overrides ====================================================================

    public Kind getKind() {
        // Same clamp as getStyle: a bad ordinal becomes HOOK or CARRIED, never an exception.
        return Kind.VALUES[Mth.clamp(entityData.get(DATA_KIND), 0, Kind.VALUES.length - 1)];
    }

    /** Noose fade duration in ticks, synced to the client. */
    public int getFadeTicks() {
        return entityData.get(DATA_FADE);
    }

    /** Adds struggle progress without a helper (debugging). */
    public void debugProgress(float amount) {
        addProgress(amount, null);
    }

    public float getProgress() {
        return entityData.get(DATA_PROGRESS);
    }

    /** The entity carrying this victim, if loaded (null while hanging). */
    @Nullable
    public Entity getCarrier() {
        int id = entityData.get(DATA_CARRIER);
        // Null while hanging (-1) and also when the id is not loaded in this level.
        return id < 0 ? null : level().getEntity(id);
    }

    @Nullable
    public Player getVictim() {
        return getFirstPassenger() instanceof Player p ? p : null;
    }

    @Override
    public boolean holds(Player player) {
        return getFirstPassenger() == player;
    }

    @Override
    public Pose getVictimPose() {
        return getKind() == Kind.CARRIED ? Pose.SLEEPING : Pose.STANDING;
    }

    @Override
    public Vec3 getVictimHeadDirection() {
        // Follows the carrier's yaw while carried, otherwise the seat's own yaw.
        Entity c = getCarrier();
        // (cos, sin) is perpendicular to the facing vector, the same side positionRider offsets
        // the body to, so a lying victim's head points across the carrier.
        float rot = (c != null ? c.getYRot() : getYRot()) * Mth.DEG_TO_RAD;
        return new Vec3(Mth.cos(rot), 0, Mth.sin(rot));
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // A single rider, and only a player unless debugging.
        return getPassengers().isEmpty() && (passenger instanceof Player || debugAnyPassenger);
    }

    @Override
    public boolean shouldRiderSit() {
        // The rider is not put in the sitting pose; the pose comes from getVictimPose.
        return false;
    }

    // === positioning & ticking =====================================================================

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction mover) {
        if (!hasPassenger(passenger)) return;
        Kind kind = getKind();
        if (kind == Kind.CARRIED) {
            // Follow the carrier; without a loaded carrier, stay on the seat.
            Entity c = getCarrier();
            // Without a loaded carrier the victim stays where the seat last was.
            if (c == null) {
                mover.accept(passenger, getX(), getY(), getZ());
                return;
            }
            float rot = c.getYRot() * Mth.DEG_TO_RAD;
            // Minecraft yaw faces (-sin, cos). (cos, sin) is perpendicular to it, on the carrier's
            // left, so both poses shift the body 0.85 to that side.
            double fx = -Mth.sin(rot), fz = Mth.cos(rot);
            double lx = Mth.cos(rot), lz = Mth.sin(rot);
            if (getStyle() == CarryStyle.SHOULDERS) {
                // Draped over the shoulders.
                mover.accept(passenger, c.getX() - fx * 0.32 + lx * 0.85, c.getY() + 1.30, c.getZ() - fz * 0.32 + lz * 0.85);
            } else {
                // CRADLED in the arms, held out ahead.
                mover.accept(passenger, c.getX() + fx * 0.55 + lx * 0.85, c.getY() + 0.95, c.getZ() + fz * 0.55 + lz * 0.85);
            }
            if (passenger instanceof LivingEntity le) {
                le.yBodyRot = c.getYRot();
                le.yBodyRotO = c.getYRot();
            }
            return;
        }
        // The victim hangs a kind-specific distance below the seat point, e.g. 3.7 blocks for
        // ANKLES.
        mover.accept(passenger, getX(), getY() - kind.drop, getZ());
        if (passenger instanceof LivingEntity le) {
            le.yBodyRot = getYRot();
            le.yBodyRotO = getYRot();
            // Both the fields and the setter are set, so the body yaw does not drift from the
            // seat's yaw between ticks.
            le.setYBodyRot(getYRot());
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (getKind() == Kind.CARRIED) {
            // Stick to the carrier every tick.
            Entity c = getCarrier();
            if (c != null) {
                setPos(c.getX(), c.getY(), c.getZ());
                // Old position matches the new one, so the seat does not interpolate from where it
                // was last tick.
                setOldPosAndRot();
                // Re-registered every tick rather than once, so the entry reappears after a reload
                // and the client side fills its own entry as the carrier id syncs.
                CARRIERS.put(key(level(), c.getId()), this);
            }
            // Position follows on both sides; putting down and dropping happen on the server only.
            if (!level().isClientSide) tickCarried(c);
            return;
        }
        if (level().isClientSide) return;
        tickHanging();
    }

    private void tickCarried(@Nullable Entity carrier) {
        Entity victim = getFirstPassenger();
        // After a short grace period, drop the seat once the victim or carrier is gone or dead.
        if (tickCount > 10 && (victim == null || !victim.isAlive() || carrier == null || !carrier.isAlive())) {
            putDown();
            return;
        }
        // A carrying player puts the victim down by holding sneak for a second; the sneak must
        // first be released, so a crouch held from before the pickup doesn't count.
        if (carrier instanceof Player p) {
            // sneakReleased starts false and only turns true on a tick without sneak. sneakHeld
            // resets whenever sneak is released, so the 20 ticks must be continuous.
            if (!p.isShiftKeyDown()) { sneakReleased = true; sneakHeld = 0; }
            else if (sneakReleased && ++sneakHeld >= 20) {
                putDown();
                return;
            }
            // sneakHeld equals 2 on exactly one tick of each hold, so the message is sent once per
            // hold.
            if (p.isShiftKeyDown() && sneakReleased && sneakHeld == 2 && p instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.translatable("message.belbero.putting_down"), true);
        }
    }

    /** Put the victim down in front of the carrier and drop the seat. */
    public void putDown() {
        // Set before stopRiding so canBeDismounted lets the victim off.
        allowDismount = true;
        Entity c = getCarrier();
        Entity victim = getFirstPassenger();
        if (victim != null) {
            victim.stopRiding();
            if (c != null && victim instanceof ServerPlayer sp) {
                float rot = c.getYRot() * Mth.DEG_TO_RAD;
                // 0.9 blocks along the carrier's facing vector (-sin, cos), at the carrier's feet
                // height.
                sp.teleportTo(c.getX() - Mth.sin(rot) * 0.9, c.getY(), c.getZ() + Mth.cos(rot) * 0.9);
            }
        }
        discard();
    }

    // State for the sneak-to-put-down hold (CARRIED only).
    private int sneakHeld;
    private boolean sneakReleased;

    private void tickHanging() {
        ServerLevel level = (ServerLevel) level();
        Player victim = getVictim();
        // Same grace period as carrying. A disconnected player still riding also ends the hang.
        if (tickCount > 10 && (victim == null || !victim.isAlive() || (victim instanceof ServerPlayer sp && sp.hasDisconnected()))) {
            allowDismount = true;
            if (victim != null) victim.stopRiding();
            discard();
            return;
        }
        if (victim == null) return;
        Kind kind = getKind();

        // Struggle progress decays over time.
        if (progress > 0) {
            // The config rate is per second and is spread over 20 ticks: a rate of 5 removes 0.25
            // each tick.
            progress = Math.max(0, progress - DwellerConfig.HANG_DECAY_PER_SECOND.get().floatValue() / 20f);
            syncProgress();
        }

        // --- Atmosphere: blood and sounds ---
        Vec3 low = victim.position().add(0, kind == Kind.ANKLES ? 0.15 : 0.2, 0);
        if (tickCount % 14 == 0) Blood.drool(level, low);
        // Floor decals land under the seat point, not under the swinging victim.
        if (tickCount % 50 == 0) BloodDecals.drop(level, new Vec3(getX(), floorY + 0.2, getZ()));
        if (tickCount % 90 == 25) {
            SoundEvent creak = kind == Kind.NOOSE ? ModSounds.ROPE.get() : ModSounds.CHAIN.get();
            level.playSound(null, getX(), getY() - 0.4, getZ(), creak, SoundSource.HOSTILE,
                0.8f, 0.85f + random.nextFloat() * 0.3f);
        }
        if (kind == Kind.NOOSE && tickCount % 75 == 40) {
            level.playSound(null, victim.getX(), victim.getY() + 1.2, victim.getZ(),
                ModSounds.CHOKE.get(), SoundSource.PLAYERS, 0.9f, 0.9f + random.nextFloat() * 0.2f);
        } else if (kind != Kind.NOOSE && tickCount % 130 == 70) {
            level.playSound(null, victim.getX(), victim.getY() + 1.2, victim.getZ(),
                ModSounds.WHIMPER.get(), SoundSource.PLAYERS, 0.8f, 0.85f);
        }

        // --- Noose: strangulation after a grace period ---
        if (kind == Kind.NOOSE) {
            // Read from the config each tick, not from DATA_FADE, so a config change applies to
            // seats already hanging.
            int fade = DwellerConfig.NOOSE_FADE_SECONDS.get() * 20;
            if (tickCount > fade && tickCount % 50 == 0) {
                // Damage comes every 50 ticks once fade has passed. Without NOOSE_KILLS the hit is
                // min(1, health - 1): at 1.5 health it deals 0.5, and at 1 or less nothing.
                if (DwellerConfig.NOOSE_KILLS.get() || victim.getHealth() > 1) {
                    // Without NOOSE_KILLS the damage stops at half a heart.
                    victim.hurt(DwellerDamage.hanged(level),
                        DwellerConfig.NOOSE_KILLS.get() ? 1f : Math.min(1, victim.getHealth() - 1));
                }
            }
        }
    }

    private void syncProgress() {
        // Only changes of at least 1 are sent, which limits entity-data updates. The client value
        // can lag the server by under 1, except that reaching 0 is always sent.
        if (Math.abs(entityData.get(DATA_PROGRESS) - progress) >= 1f || progress == 0) {
            entityData.set(DATA_PROGRESS, progress);
        }
    }

    public boolean canBeDismounted(Player player) {
        if (allowDismount || isRemoved() || !isAlive()) return true;
        if (!player.isAlive() || player.isRemoved()) return true;
        if (player instanceof ServerPlayer sp && sp.hasDisconnected()) return true;
        // A carried player may dismount; a hanging one only gets off through rescue/free,
        // which sets allowDismount first.
        return getKind() == Kind.CARRIED;
    }

    // === interaction ===============================================================================

    public void onStruggle(ServerPlayer victim) {
        // Struggling free only applies to hanging victims.
        if (getKind() == Kind.CARRIED) return;
        // Per-press cooldown.
        if (tickCount - lastPressTick < 4) return;
        lastPressTick = tickCount;
        level().playSound(null, getX(), getY() - 0.3, getZ(),
            getKind() == Kind.NOOSE ? ModSounds.ROPE.get() : ModSounds.CHAIN.get(),
            SoundSource.HOSTILE, 0.7f, 0.9f + random.nextFloat() * 0.3f);
        Blood.drip((ServerLevel) level(), victim.position().add(0, 0.9, 0));
        // Each press adds 100 / presses: with 20 presses that is 5, but decay between presses
        // means more are needed.
        addProgress(100f / DwellerConfig.HANG_SELF_PRESSES.get(), null);
    }

    public void help(ServerPlayer helper) { help(helper, 1); }

    /** A helper's press, with its progress scaled by the multiplier. */
    public void help(ServerPlayer helper, float multiplier) {
        if (getKind() == Kind.CARRIED) return;
        if (tickCount - lastHelpTick < 5) return;
        lastHelpTick = tickCount;
        level().playSound(null, getX(), getY() - 0.6, getZ(), ModSounds.CHAIN.get(),
            SoundSource.PLAYERS, 1f, 1.1f);
        helper.swing(InteractionHand.MAIN_HAND, true);
        addProgress(100f / DwellerConfig.HANG_HELPER_PRESSES.get() * multiplier, helper);
    }

    /** A hanging victim cries for help: nearby players get the distance and direction. */
    public void callForHelp(ServerPlayer victim) {
        if (!getKind().isHanging()) return;
        // Cooldown is in seconds, converted to ticks; lastCallTick starts far negative so the
        // first call always goes through.
        if (tickCount - lastCallTick < DwellerConfig.HELP_COOLDOWN_SECONDS.get() * 20) return;
        lastCallTick = tickCount;
        ServerLevel level = (ServerLevel) level();
            level.playSound(null, victim.getX(), victim.getY() + 1.4, victim.getZ(),
            ModSounds.HELP.get(), SoundSource.PLAYERS, 6f, 1f);
        victim.displayClientMessage(Component.translatable("message.belbero.you_call"), true);
        int range = DwellerConfig.HELP_MESSAGE_RANGE.get();
        // A range of 0 or less sends no chat messages; the sound still plays.
        if (range > 0) {
            for (ServerPlayer other : level.players()) {
                if (other == victim) continue;
                double dx = victim.getX() - other.getX(), dz = victim.getZ() - other.getZ();
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > range) continue;
                // atan2 gives the victim's bearing from the listener, 0 toward +X (east) and
                // increasing toward +Z (south), rounded to the nearest 45°. floorMod folds
                // negative octants into 0..7: dx=0, dz=-10 gives -π/2, octant -2, which becomes 6,
                // "n".
                int octant = Math.floorMod((int) Math.round(Math.atan2(dz, dx) / (Math.PI / 4)), 8);
                String[] names = { "e", "se", "s", "sw", "w", "nw", "n", "ne" };
                // Distance is rounded to the nearest 5 blocks: 23 becomes 25, 22 becomes 20.
                other.sendSystemMessage(Component.translatable("message.belbero.help_call",
                    victim.getDisplayName(), Math.round(dist / 5) * 5L,
                    Component.translatable("direction.belbero." + names[octant])));
            }
        }
        if (DwellerConfig.HELP_ATTRACTS_DWELLER.get()) {
            DwellerNoise.emit(level, victim.position(), DwellerConfig.HELP_NOISE_RANGE.get(), victim);
        }
    }

    public boolean isRope() {
        return getKind() == Kind.NOOSE || getKind() == Kind.ANKLES;
    }

    private void addProgress(float amount, @Nullable ServerPlayer helper) {
        // Capped at 100. Reaching it frees the victim at once, so any remainder is discarded.
        progress = Math.min(100, progress + amount);
        syncProgress();
        Player victim = getVictim();
        if (progress >= 100) {
            free(helper);
        } else if (helper != null) {
            helper.displayClientMessage(Component.translatable("message.belbero.helping",
                Math.round(progress)), true);
        } else if (victim instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("message.belbero.struggling_free",
                Math.round(progress)), true);
        }
    }

    /** Lower the victim to the floor, release them and remove the seat. */
    public void free(@Nullable ServerPlayer helper) {
        // Only a helper's rescue is counted. Self-release by struggling passes null.
        if (helper != null) DwellerSettings.count(helper, DwellerSettings.Stat.RESCUED);
        allowDismount = true;
        Player victim = getVictim();
        ServerLevel level = (ServerLevel) level();
        if (victim != null) {
            victim.stopRiding();
            if (victim instanceof ServerPlayer sp) {
                // Lands the victim on the floor below the seat point. fallDistance and motion are
                // cleared so the drop deals no fall damage, and hurtMarked pushes the zeroed
                // velocity to the client.
                sp.teleportTo(getX(), floorY, getZ());
                sp.fallDistance = 0;
                sp.setDeltaMovement(Vec3.ZERO);
                sp.hurtMarked = true;
                sp.displayClientMessage(Component.translatable(helper != null
                    ? "message.belbero.freed_by" : "message.belbero.freed",
                    helper != null ? helper.getDisplayName() : Component.empty()), true);
            }
        }
        level.playSound(null, getX(), floorY + 0.5, getZ(), ModSounds.UNHOOK.get(),
            SoundSource.PLAYERS, 1.2f, 1f);
        Blood.burst(level, new Vec3(getX(), floorY + 0.8, getZ()), 14);
        discard();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Set before super.remove, so passengers ejected by the removal pass canBeDismounted.
        allowDismount = true;
        if (getKind() == Kind.CARRIED)
            CARRIERS.remove(key(level(), entityData.get(DATA_CARRIER)), this);
        super.remove(reason);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return false;
    }

    public double getFloorY() {
        return floorY;
    }

    public BlockPos floorPos() {
        return BlockPos.containing(getX(), floorY, getZ());
    }
}
