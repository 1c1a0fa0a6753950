/*
 * A hostile mob run by a server-side state machine. Each AI step, customServerAiStep does shared
 * upkeep first: the per-level kill switch, cooldowns, ward and salt checks. It then runs one tick
 * method for the current State, which moves the mob through lurking, investigating noises,
 * roaring, hunting, carrying a grabbed player as its single passenger, feeding or hanging, and
 * fleeing. The state, eye variant, carry mode, countdown and struggle count live in synced entity
 * data, so the client can size, pose and display them; all other fields are server-only and are
 * reset when a grab, hunt or watch begins. Riders are placed by a Layout chosen from state and
 * carry mode, and every release raises allowDismount so canBeDismounted lets the rider go. The
 * mimic sound queue, footprints, light disturbance, mouth blood and heartbeats run after the state
 * tick, and outside code drives the mob through hearNoise, startWatching, trap, onStruggle, onKick
 * and the debug hooks.
 */
package dev.belbero.entity;

import dev.belbero.DwellerConfig;
import dev.belbero.block.DecoySpeakerBlock;
import dev.belbero.block.SaltLineBlock;
import dev.belbero.event.DwellerSpawner;
import dev.belbero.registry.ModEffects;
import dev.belbero.registry.ModSounds;
import dev.belbero.util.Blood;
import dev.belbero.util.BloodDecals;
import dev.belbero.util.DifficultyScaling;
import dev.belbero.util.DwellerDamage;
import dev.belbero.util.DwellerSettings;
import dev.belbero.util.GlassLos;
import dev.belbero.util.LightSnuffer;
import dev.belbero.util.MimicBank;
import dev.belbero.util.RescueAlerts;
import dev.belbero.util.Signs;
import dev.belbero.util.VoiceBridge;
import dev.belbero.util.Wards;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * The overrides holds, getVictimPose and getVictimHeadDirection report who is held, how they lie
 * and which way their head points, all derived from the synced state and carry mode.
 */
public class DwellerEntity extends Monster implements VictimHolder {

    /**
     * Ordinals are what DATA_STATE syncs, so the order of these constants is the meaning of the
     * synced integer; getDwellerState clamps a stray value, so a negative one reads as LURK and
     * one too large reads as HANG.
     */
    public enum State {
        /** Hanging back, watching from a distance. */
        LURK,
        /** Walking to the last noise it heard. */
        INVESTIGATE,
        /** On all fours, running you down. */
        HUNT,
        /** Carrying a grabbed victim away. */
        CARRY,
        /** Feeding on the victim. */
        FEED,
        /** Running off after feeding. */
        FLEE,
        /** Stunned for a while. */
        STUNNED,
        /** The roar on first sighting, before the hunt. */
        ROAR,
        /** A watcher standing behind glass. */
        WATCH,
        /** Hanging the victim from a hook. */
        HANG;

        /**
         * Cached because values() builds a fresh array on every call, and getDwellerState indexes
         * it several times per tick.
         */
        private static final State[] VALUES = values();
    }

    /**
     * The hitbox width is shared by both heights. getDefaultDimensions uses TALL_HEIGHT for
     * upright states and LOW_HEIGHT for the crouched ones, with the eye at 92 percent of either,
     * about 2.48 or 1.75 blocks.
     */
    public static final float WIDTH = 0.85F;
    public static final float TALL_HEIGHT = 2.7F;
    public static final float LOW_HEIGHT = 1.9F;

    /**
     * Holds the current State ordinal. It is written only through setDwellerState or the builder
     * default, and every change refreshes the hitbox on both sides.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(DwellerEntity.class, EntityDataSerializers.INT);
    /**
     * Eye variant, rolled as 0 or 1 in finalizeSpawn and persisted under the "Eyes" key.
     */
    private static final EntityDataAccessor<Integer> DATA_EYES =
            SynchedEntityData.defineId(DwellerEntity.class, EntityDataSerializers.INT);
    /**
     * Whole seconds left in the carry or feed countdown, or -1 while nothing is held;
     * releaseVictim always puts it back to -1.
     */
    private static final EntityDataAccessor<Integer> DATA_CARRY_LEFT =
            SynchedEntityData.defineId(DwellerEntity.class, EntityDataSerializers.INT);
    /**
     * Client copy of the struggle counter; grab zeroes it, and onStruggle and onKick raise it.
     */
    private static final EntityDataAccessor<Integer> DATA_STRUGGLE =
            SynchedEntityData.defineId(DwellerEntity.class, EntityDataSerializers.INT);
    /** How the current victim is being held. */
    private static final EntityDataAccessor<Integer> DATA_CARRY_MODE =
            SynchedEntityData.defineId(DwellerEntity.class, EntityDataSerializers.INT);

    /**
     * UUID of the player being hunted or watched. It is resolved through getTarget on every use,
     * so a player who left the level or can no longer be targeted reads as no target.
     */
    @Nullable
    private UUID targetId;
    /**
     * The noise position walked to while investigating; when it is null, tickInvestigate drops
     * straight back to LURK.
     */
    @Nullable
    private Vec3 investigatePos;
    /**
     * tickCount at which the current investigation began, reset whenever a new noise retargets it;
     * 500 ticks later the walk is abandoned.
     */
    private int investigateStart;

    /**
     * Ticks since the last real state change. setDwellerState zeroes it only when the state
     * differs, so setting the same state again does not restart the roar, carry, feed, hang, flee
     * or stun timers that count from it.
     */
    private int stateTicks;
    /** Last tick the current target was actually seen or heard. */
    private int lastEvidenceTick;
    /** Ticks spent being stared at — past 90 it backs away. */
    private int stareTicks;
    /** How long we have been stalking the nearest player within range. */
    private int stalkTicks;
    /**
     * Consecutive lurk ticks with no targetable player in range; past the limit in tickLurk the
     * mob is discarded.
     */
    private int aloneTicks;
    /** Ticks until the next grab is allowed. */
    private int grabCooldown;
    /**
     * Set to 30 on each bite, so melee lands at most once every 30 ticks.
     */
    private int meleeCooldown;
    /**
     * Length of the STUNNED state in stateTicks: 40 from salt, 60 from an escape, or whatever trap
     * is given.
     */
    private int stunTicks;

    /** Struggles counted toward the victim's escape. */
    private int struggle;
    /**
     * tickCount of the last counted struggle; onStruggle ignores another within 4 ticks, and a
     * kick also stamps it.
     */
    private int lastStruggleTick;
    /** Damage taken from others while carrying — enough of it drops the victim. */
    private float carriedDamage;
    /** Where the grab happened — measured for carry distance. */
    @Nullable
    private Vec3 grabOrigin;
    /** Where the carry is walking to. */
    @Nullable
    private Vec3 carryGoal;
    /** Set while we are the one letting go, so the victim-guard stands aside. */
    private boolean allowDismount;
    /** Whether it has fed. */
    private boolean fed;

    /** This carry is meant to end in a hanging. */
    private boolean hangPlanned;
    /** A hoax: it only stares, whispers and fades. */
    private boolean hoax;
    /** The hook chosen for this hanging — claimed while carrying, held until the haul. */
    @Nullable
    private HangSpots.Spot hangSpot;
    /** When the walk to the hook began — a dead trip is abandoned, not carried forever. */
    private int hangWalkStart;

    /** A sound waiting to play at a given mimic clock tick. */
    private record Pending(int at, SoundEvent sound, SoundSource source,
            float volume, float pitch, Vec3 pos) {}

    /**
     * Sounds queued by tryMimic, each due at a mimicClock value; tickMimicQueue plays and removes
     * them.
     */
    private final java.util.ArrayList<Pending> pending = new java.util.ArrayList<>();
    /** Advances only while sounds are pending, so queued sounds keep their spacing. */
    private int mimicClock;
    /** Attempts left until the next mimic roll. Rerolled in its own range each time. */
    private int mimicCooldown = 300;
    /** Ticks left in which a close player triggers a hunt after a mimic. */
    private int ambushTicks;
    /** One mimic, on demand — the roll, the range and the line of sight are skipped. */
    private boolean debugMimic;
    /** Forces the kind of mimic: -1 by weights, 0 voice, 1 steps, 2 door, 3 chat. */
    private int debugMimicKind = -1;

    /** The ward pushing us away, if any. */
    @Nullable
    private Vec3 repelFrom;

    /**
     * Killing it yields 30 experience.
     */
    public DwellerEntity(EntityType<? extends DwellerEntity> type, Level level) {
        super(type, level);
        this.xpReward = 30;
    }

    /**
     * Base attribute values. finalizeSpawn overwrites the max health and attack damage bases from
     * config; step height 1.1 lets it walk up full blocks without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    /**
     * The bases are set before super.finalizeSpawn. Raising max health does not raise current
     * health, so setHealth fills the mob up to the new maximum; with a configured 120, health
     * would otherwise stay at the old value.
     */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data) {
        // Health and bite from config.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(DwellerConfig.MAX_HEALTH.get());
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(DwellerConfig.MELEE_DAMAGE.get());
        setHealth(getMaxHealth());
        // Only mobs that go through finalizeSpawn get a random eye; others keep the synced default
        // of 0 unless a saved value is read.
        entityData.set(DATA_EYES, random.nextInt(2));
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    /**
     * Only floating and door opening are goals; movement and attacks are issued directly by the
     * state tick methods through the navigation and look controls.
     */
    @Override
    protected void registerGoals() {
        // Everything else is driven by the state machine in customServerAiStep.
        goalSelector.addGoal(0, new FloatGoal(this));
        // The false argument leaves doors open behind it. The override narrows when the vanilla
        // goal may run.
        goalSelector.addGoal(1, new OpenDoorGoal(this, false) {
            @Override
            public boolean canUse() {
                State s = getDwellerState();
                // The cheap config and state checks come first; only HUNT, INVESTIGATE and CARRY
                // may open doors.
                if (!DwellerConfig.OPENS_DOORS.get()) return false;
                if (s != State.HUNT && s != State.INVESTIGATE && s != State.CARRY) return false;
                // super.canUse is what finds a door and fills doorPos, so the ban list can only be
                // checked after it succeeds.
                if (!super.canUse()) return false;
                ResourceLocation key = BuiltInRegistries.BLOCK.getKey(level().getBlockState(doorPos).getBlock());
                for (String banned : DwellerConfig.DOORS_NEVER_OPENED.get()) {
                    // An entry starting with "#" names a block tag, such as
                    // "#minecraft:wooden_doors", and matches any door in that tag; any other entry
                    // must equal the block's registry id string exactly, such as
                    // "minecraft:iron_door". Any match refuses the door.
                    if (banned.startsWith("#")
                            ? level().getBlockState(doorPos).is(TagKey.create(
                                    net.minecraft.core.registries.Registries.BLOCK,
                                    ResourceLocation.parse(banned.substring(1))))
                            : key != null && key.toString().equals(banned)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Defaults: lurking, eye 0, cradle carry mode, no countdown (-1) and no struggles.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, State.LURK.ordinal());
        builder.define(DATA_EYES, 0);
        builder.define(DATA_CARRY_MODE, CarryMode.CRADLE.ordinal());
        builder.define(DATA_CARRY_LEFT, -1);
        builder.define(DATA_STRUGGLE, 0);
    }

    /**
     * Only the eye variant and the hoax flag are written here; state, target and carry fields are
     * not, so a reloaded mob starts from the synced defaults above.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Eyes", entityData.get(DATA_EYES));
        tag.putBoolean("Hoax", hoax);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_EYES, tag.getInt("Eyes"));
        hoax = tag.getBoolean("Hoax");
    }

    // ---- state -------------------------------------------------------------

    public State getDwellerState() {
        // Clamping maps any out-of-range synced int to the first or last constant instead of
        // throwing an index error.
        return State.VALUES[Mth.clamp(entityData.get(DATA_STATE), 0, State.VALUES.length - 1)];
    }

    /**
     * The early return keeps stateTicks running when the same state is set again, and
     * refreshDimensions runs because height depends on state.
     */
    private void setDwellerState(State state) {
        if (getDwellerState() == state) {
            return;
        }
        entityData.set(DATA_STATE, state.ordinal());
        stateTicks = 0;
        refreshDimensions();
    }

    /** Seconds left in the carry or feed, or -1 when none. For the HUD. */
    public int getCarryLeft() {
        return entityData.get(DATA_CARRY_LEFT);
    }

    /** Struggles counted so far against the hold, for the struggle meter. */
    public int getStruggle() {
        return entityData.get(DATA_STRUGGLE);
    }

    /** How the current victim is being held. */
    public CarryMode getCarryMode() {
        // CarryMode.byId turns the synced int back into a mode; grab, the drag switch in tickCarry
        // and tickHang are the only server writers besides debugGrab.
        return CarryMode.byId(entityData.get(DATA_CARRY_MODE));
    }

    @Override
    public boolean holds(Player player) {
        // Only the first passenger is checked, which is enough because canAddPassenger admits a
        // single player.
        return getFirstPassenger() == player;
    }

    @Override
    public Pose getVictimPose() {
        // Feeding lays the victim flat.
        if (getDwellerState() == State.FEED) {
            return Pose.SLEEPING;
        }

        // Outside feeding, each carry mode supplies its own pose through victimPose.
        return getCarryMode().victimPose();
    }

    /** Rolls how this victim will be held, weighted by config. */
    private CarryMode chooseCarryMode() {
        // Weights are in CarryMode id order, since index i goes to CarryMode.byId. Example:
        // weights 3, 1, 0, 2 give a total of 6; a roll of 4 passes 3 (leaving 1), passes 1
        // (leaving 0), fails 0 < 0 on the zero weight, and lands on index 3 because 0 < 2.
        int[] w = {
            DwellerConfig.WEIGHT_CRADLE.get(),
            DwellerConfig.WEIGHT_SHOULDERS.get(),
            DwellerConfig.WEIGHT_DRAG_ARMS.get(),
            DwellerConfig.WEIGHT_DRAG_ANKLES.get()
        };

        int total = w[0] + w[1] + w[2] + w[3];

        // If every weight is zero or negative, shoulders is used, which also keeps nextInt from
        // being called with a bound of zero.
        if (total <= 0) {
            return CarryMode.SHOULDERS;
        }

        int roll = random.nextInt(total);
        for (int i = 0; i < w.length; i++) {
            if (roll < w[i]) {
                return CarryMode.byId(i);
            }
            roll -= w[i];
        }
        return CarryMode.SHOULDERS;
    }

    /** Drops whoever is carried and returns to lurking. */
    public void debugRelease() {
        // Releases first so the rider is off before the lurk state makes the hold states stop
        // applying.
        releaseVictim();
        setDwellerState(State.LURK);
    }

    public void debugGrab(ServerPlayer prey, CarryMode mode) {
        // The mode is written before grab so the forced mode is in place even though grab writes
        // it again on success.
        entityData.set(DATA_CARRY_MODE, mode.ordinal());
        grab(prey, mode);
    }

    public void debugSetState(State state) {
        setDwellerState(state);
    }

    /** Eye variant, 0 or 1. */
    public int getEyeVariant() {
        return entityData.get(DATA_EYES);
    }

    /** Whether the client should pose the body on all fours. */
    public boolean isOnAllFours() {
        // HUNT and FLEE are the crouched running states; playStepSound also treats them as
        // running.
        State s = getDwellerState();
        return s == State.HUNT || s == State.FLEE;
    }

    /**
     * This also runs on the client when a new state arrives, so the client hitbox follows the
     * server's state change.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (DATA_STATE.equals(accessor)) {
            refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        State s = getDwellerState();
        // Upright states use the tall box; HUNT, INVESTIGATE, CARRY, FEED and FLEE use the low
        // one. The pose argument is ignored.
        boolean tall = s == State.LURK || s == State.STUNNED || s == State.ROAR || s == State.WATCH
                || s == State.HANG;
        float height = tall ? TALL_HEIGHT : LOW_HEIGHT;
        return EntityDimensions.scalable(WIDTH, height).withEyeHeight(height * 0.92F);
    }

    // ---- physics / persistence ---------------------------------------------

    @Override
    public boolean isInWall() {
        // Always false, so the vanilla suffocation check, which relies on this, never damages it
        // inside blocks.
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never vanish with a victim on it — we would delete them along with it.
        return !hasVictim();
    }

    // ---- sounds ------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.AMBIENT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ticks between ambient sound attempts, about 12 seconds.
        return 240;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.DEATH.get();
    }

    @Override
    protected float getSoundVolume() {
        // Applies to the ambient, hurt and death sounds played through the entity's default
        // volume.
        return 1.4F;
    }

    @Override
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Carrying counts as running for the step sound even though the mob stands upright in that
        // state.
        boolean running = isOnAllFours() || getDwellerState() == State.CARRY;
        SoundEvent step = running ? ModSounds.STEP_RUN.get() : ModSounds.STEP.get();
        float volume = DwellerConfig.FOOTSTEP_VOLUME.get().floatValue();
        // A configured volume of zero skips the sound entirely rather than playing it silently.
        if (volume > 0.0F) {
            playSound(step, 0.9F * volume, 0.9F + random.nextFloat() * 0.2F);
        }
    }

    // ---- the brain ---------------------------------------------------------

    @Override
    protected void customServerAiStep() {
        // The vanilla step runs first; everything after it assumes a server level, since this
        // method only runs on the server.
        super.customServerAiStep();

        // With the mod disabled for this level, the victim is dropped before discard so the rider
        // is not removed along with the mob.
        if (!DwellerSettings.isEnabled(level())) {
            if (hasVictim()) {
                releaseVictim();
            }
            discard();
            return;
        }

        // Counters advance before any state logic, so a cooldown that reaches zero is usable this
        // same tick.
        stateTicks++;
        if (grabCooldown > 0) {
            grabCooldown--;
        }
        if (meleeCooldown > 0) {
            meleeCooldown--;
        }

        State s = getDwellerState();
        // Any rider found outside CARRY, FEED or HANG, for example after a state change or a debug
        // call, is let go before the state logic runs.
        if (hasVictim() && s != State.CARRY && s != State.FEED && s != State.HANG) {
            // A rider outside carry, feed or hang is let go.
            releaseVictim();
        }

        // Ward repulsion, refreshed every few ticks.
        if (tickCount % 5 == 0) {
            // repelFrom keeps the last result between refreshes, so a ward stays in effect for up
            // to 4 ticks after the check that found it.
            this.repelFrom = Wards.repeller(serverLevel(), position());
        }

        // Standing on salt: it is consumed and we recoil.
        if (tickCount % 4 == 0 && DwellerConfig.SALT_BLOCKS_PATH.get()
                && SaltLineBlock.isSalt(level().getBlockState(blockPosition()))) {
            // Only the block at the mob's own position is checked; it is removed before the
            // recoil.
            level().removeBlock(blockPosition(), false);
            recoilFromSalt();
        }

        // A ward overrides the state tick for the repellable states. The switch uses the state
        // read before the salt check, so a stun applied by recoilFromSalt begins its own tick
        // method on the next step.
        if (repelFrom != null && repellable(s)) {
            tickRepelled();
        } else switch (s) {
            case LURK -> tickLurk();
            case INVESTIGATE -> tickInvestigate();
            case HUNT -> tickHunt();
            case CARRY -> tickCarry();
            case FEED -> tickFeed();
            case FLEE -> tickFlee();
            case WATCH -> tickWatch();
            case STUNNED -> tickStunned();
            case ROAR -> tickRoar();
            case HANG -> tickHang();
        }

        // These run every step regardless of branch, after any state change made above, so they
        // see the new state.
        tickMouthBlood();
        tickMimicQueue();
        tickLights(s);
        tickSigns(s);
        // Heartbeats go out every 22 ticks, a little over once a second.
        if (tickCount % 22 == 0) {
            tickHeartbeat();
        }
    }

    /**
     * Safe to cast only on the server; every caller runs from the server AI step or from
     * server-side handlers.
     */
    private ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Who it is allowed to hunt: living, non-spectator players, creative ones only
     * when configured, never on peaceful.
     */
    public boolean canTarget(net.minecraft.world.entity.player.Player player) {
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return false;
        }

        // Invulnerable players, which includes creative mode, are skipped unless the config allows
        // targeting them.
        if (player.getAbilities().invulnerable && !DwellerConfig.TARGET_CREATIVE_PLAYERS.get()) {
            return false;
        }
        if (level().getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // A player who passes every other check is still refused when the mod is switched off for
        // this level.
        return DwellerSettings.isEnabled(level());
    }

    @Nullable
    private ServerPlayer getTarget(Level level) {
        // The target is looked up again each call, so a player who left or died makes this return
        // null, and the callers treat that as losing the target.
        if (targetId == null || level.isClientSide) {
            return null;
        }
        net.minecraft.world.entity.Entity e = ((ServerLevel) level).getEntity(targetId);
        return e instanceof ServerPlayer sp && canTarget(sp) ? sp : null;
    }

    @Nullable
    private ServerPlayer nearestPlayer(double range) {
        // Distances are compared squared against range squared, and the comparison is strict, so a
        // player exactly at range is not found; null means nobody qualified.
        ServerPlayer best = null;
        double bestDist = range * range;
        for (ServerPlayer p : serverLevel().players()) {
            if (!canTarget(p)) {
                continue;
            }
            double d = p.distanceToSqr(this);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /** Are they looking straight at us, with a clear line of sight? */
    private boolean isLookedAtBy(Player player) {
        // The threshold widens as the player gets closer: at 10 blocks the dot product must exceed
        // 0.997, about 4.4 degrees off centre, and at 3 blocks 0.99, about 8 degrees.
        Vec3 view = player.getViewVector(1.0F).normalize();
        Vec3 toMe = new Vec3(getX() - player.getX(),
                getEyeY() - player.getEyeY(),
                getZ() - player.getZ());
        double dist = toMe.length();
        toMe = toMe.normalize();
        // The allowed angle narrows with distance.
        return view.dot(toMe) > 1.0 - 0.03 / dist && player.hasLineOfSight(this);
    }

    /**
     * A real sound, heard somewhere else. It does not know where you are —
     * only that something happened there. If it is already hunting you, the
     * sound is only evidence you are still around.
     */
    public void hearNoise(Vec3 pos, @Nullable ServerPlayer source, double dist) {
        // A hoax ignores all noises; it only stares and fades.
        if (hoax) {
            return;
        }
        State s = getDwellerState();
        if (s != State.LURK && s != State.INVESTIGATE && s != State.HUNT) {
            return; // occupied, and will not chase echoes
        }
        if (source != null && !canTarget(source)) {
            return;
        }

        // While hunting, a noise never redirects it; only a noise made by the current target
        // refreshes lastEvidenceTick and delays losing interest.
        if (s == State.HUNT) {
            if (source != null && source.getUUID().equals(targetId)) {
                lastEvidenceTick = tickCount; // still thereabouts
            }
            return;
        }

        // A noise from a known, targetable player within the trigger distance starts a hunt
        // straight away; noises without a source always lead to investigation instead.
        if (source != null && dist <= DwellerConfig.HUNT_TRIGGER_DISTANCE.get()) {
            startHunt(source);
            return;
        }

        // A new noise retargets the walk and restarts the 500-tick timer; the alert sound and the
        // state switch happen only when coming from LURK.
        investigatePos = pos;
        investigateStart = tickCount;
        if (s == State.LURK) {
            playSound(ModSounds.ALERT.get(), 1.6F, 0.85F + random.nextFloat() * 0.3F);
            setDwellerState(State.INVESTIGATE);
        }
    }

    /**
     * A player on warded ground cannot be hunted, and nothing changes in that case.
     */
    private void startHunt(ServerPlayer prey) {
        if (Wards.isProtected(serverLevel(), prey.position())) {
            return;
        }

        targetId = prey.getUUID();
        lastEvidenceTick = tickCount;
        stalkTicks = 0;
        State s = getDwellerState();
        // From a calm state the hunt opens with the roar, a 50-tick darkness pulse and the ROAR
        // state, which gives the player 18 ticks of warning.
        if (s == State.LURK || s == State.INVESTIGATE || s == State.WATCH) {
            level().playSound(null, getX(), getY(), getZ(), ModSounds.ROAR.get(),
                    SoundSource.HOSTILE, 3.5F, 0.75F + random.nextFloat() * 0.2F);
            if (DwellerConfig.DARKNESS_PULSE.get()) {
                prey.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0, false, false, false));
            }
            setDwellerState(State.ROAR);
        } else if (s != State.ROAR) {
            setDwellerState(State.HUNT);
        }
    }

    /** The ROAR: stand, face them, give them a moment to run before we move. */
    private void tickRoar() {
        // The mob stays put and turns to face the prey for 18 ticks, then hunts, or lurks if the
        // target was lost meanwhile.
        ServerPlayer prey = getTarget(level());
        getNavigation().stop();
        if (prey != null) {
            lookAt(prey);
        }
        if (stateTicks >= 18) {
            setDwellerState(prey != null ? State.HUNT : State.LURK);
        }
    }

    private void lookAt(net.minecraft.world.entity.Entity e) {
        getLookControl().setLookAt(e, 30.0F, 30.0F);
    }

    /** Forces one mimic toward the player, of the given kind or by weights when negative. */
    public boolean debugMimic(ServerPlayer p, int kind) {
        // The flags are cleared in finally, so an exception inside tryMimic cannot leave later
        // mimics bypassing the roll.
        debugMimic = true;
        debugMimicKind = kind;
        try {
            return tryMimic(p, distanceTo(p));
        } finally {
            debugMimic = false;
            debugMimicKind = -1;
        }
    }

    /** Queues a sound to play after the given delay in mimic clock ticks. */
    private void schedule(int delay, SoundEvent sound, SoundSource source,
            float volume, float pitch, Vec3 pos) {
        // The due time is relative to mimicClock, which only advances while something is queued,
        // so a sound scheduled with delay d plays d ticks later.
        pending.add(new Pending(mimicClock + delay, sound, source, volume, pitch, pos));
    }

    /** Count down, and play whatever has come due. */
    private void tickMimicQueue() {
        // An empty queue returns before the clock advances, which keeps the clock frozen between
        // mimics.
        if (pending.isEmpty()) {
            return;
        }
        mimicClock++;
        // Iterating backwards lets due entries be removed by index without skipping the next one.
        // Entries whose time has come all play in the same tick.
        for (int i = pending.size() - 1; i >= 0; i--) {
            Pending pe = pending.get(i);
            if (pe.at() > mimicClock) {
                continue;
            }
            pending.remove(i);
            // Logging happens only when the belbero.autotest system property is set.
            if (System.getProperty("belbero.autotest") != null) {
                org.apache.logging.log4j.LogManager.getLogger("HD").info(
                        "[mimic] plays {} at {}", pe.sound().getLocation(), pe.pos());
            }
            // Suppressed so MimicBank does not record its own sounds.
            MimicBank.suppress(true);
            try {
                level().playSound(null, pe.pos().x, pe.pos().y, pe.pos().z,
                        pe.sound(), pe.source(), pe.volume(), pe.pitch());
            } finally {
                MimicBank.suppress(false);
            }
        }
    }

    /**
     * Imitates something familiar from where it stands, out of sight: a voice
     * clip, recorded steps or doors, or a recent chat line.
     */
    private boolean tryMimic(ServerPlayer p, double dist) {
        // Returns true only when something was actually played or queued; the caller in tickLurk
        // ignores the result.
        if (!DwellerConfig.MIMIC_ENABLED.get()) {
            return false;
        }

        if (!debugMimic) {
            // The post-decrement means the check spends one call per tick with a player near, and
            // the roll happens only on the call that finds the counter at zero.
            if (mimicCooldown-- > 0) {
                return false;
            }
            // Rerolled to 70 to 129 percent of the configured interval; for example, 30 seconds
            // gives 600 ticks scaled to between 420 and 774 attempts.
            mimicCooldown = DwellerConfig.MIMIC_CHECK_SECONDS.get() * 20 * (70 + random.nextInt(60)) / 100;

            // The configured chance is multiplied by the difficulty scaling's mimic factor; a
            // failed roll still uses up the cooldown.
            if (random.nextDouble() >= (DwellerConfig.MIMIC_CHANCE.get() * DifficultyScaling.of(level()).mimic())) {
                return false;
            }
            if (dist < DwellerConfig.MIMIC_MIN_DISTANCE.get()
                    || dist > DwellerConfig.MIMIC_MAX_DISTANCE.get()) {
                return false;
            }
            // Only while unseen.
            if (hasLineOfSight(p) || isLookedAtBy(p)) {
                return false;
            }
        }

        ServerLevel level = serverLevel();
        // Sounds are played from the mob's own position, slightly raised; a voice clip is raised a
        // further block.
        Vec3 at = position().add(0.0, 0.6, 0.0);

        // Weights for each kind; zero when unavailable.
        int wVoice = 0;
        int wSteps = 0;
        int wDoor = 0;
        int wChat = 0;

        // 1. A recorded voice clip.
        VoiceBridge.Clip clip = null;
        // A voice is only a candidate when playback is available and a clip for this player was
        // found; otherwise its weight stays zero.
        if (DwellerConfig.MIMIC_VOICE.get() && VoiceBridge.canPlay()) {
            clip = VoiceBridge.pick(level, p, random);
            if (clip != null) {
                wVoice = DwellerConfig.WEIGHT_MIMIC_VOICE.get();
            }
        }

        // 2. What their own feet and doors have been doing.
        java.util.List<MimicBank.Rec> steps = java.util.List.of();
        java.util.List<MimicBank.Rec> doors = java.util.List.of();
        // The step and door weights are set even when nothing was recorded, because each branch
        // falls back to synthesized sounds.
        if (DwellerConfig.MIMIC_SOUNDS.get()) {
            steps = MimicBank.recent(level, p, MimicBank.Kind.STEP);
            doors = MimicBank.recent(level, p, MimicBank.Kind.DOOR);
            // Recorded chest sounds stand in when no door sounds were recorded.
            if (doors.isEmpty()) {
                doors = MimicBank.recent(level, p, MimicBank.Kind.CHEST);
            }
            wSteps = DwellerConfig.WEIGHT_MIMIC_STEPS.get();
            wDoor = DwellerConfig.WEIGHT_MIMIC_DOOR.get();
        }

        // 3. A recent chat line, replayed.
        MimicBank.Chat chat = null;
        if (DwellerConfig.MIMIC_CHAT.get()) {
            chat = MimicBank.pickChat(level, p);
            if (chat != null) {
                wChat = DwellerConfig.WEIGHT_MIMIC_CHAT.get();
            }
        }

        // A kind forced by debugMimic.
        if (debugMimicKind >= 0) {
            // A forced voice or chat keeps its availability weight, so forcing one with no clip or
            // chat line leaves the total at zero and returns false; forced steps or doors always
            // have weight 1.
            wVoice = debugMimicKind == 0 ? Math.max(wVoice, 0) : 0;
            wSteps = debugMimicKind == 1 ? 1 : 0;
            wDoor = debugMimicKind == 2 ? 1 : 0;
            wChat = debugMimicKind == 3 ? Math.max(wChat, 0) : 0;
        }

        // Nothing available to mimic.
        int total = wVoice + wSteps + wDoor + wChat;
        if (total <= 0) {
            return false;
        }

        // The roll falls into consecutive bands of voice, steps, door and chat; each else-if
        // subtracts the previous band so the roll is measured from the start of the next.
        int roll = random.nextInt(total);
        if (roll < wVoice) {
            // Failed voice playback reports no mimic and does not open the ambush window.
            if (!VoiceBridge.play(level, at.add(0.0, 1.0, 0.0), clip, p)) {
                return false; // playback failed
            }
        } else if ((roll -= wVoice) < wSteps) {
            if (!steps.isEmpty()) {
                // Replay the recorded steps with their own spacing, capped at 200 ticks.
                long t0 = steps.get(0).time();
                for (MimicBank.Rec r : steps) {
                    // Recorded times are offset from the first record and capped at 200 ticks;
                    // records at 100, 108 and 117 replay at delays 0, 8 and 17.
                    schedule((int) Math.min(r.time() - t0, 200), r.sound(), SoundSource.PLAYERS, r.volume(), r.pitch(), at);
                }
            } else {
                net.minecraft.world.level.block.state.BlockState under =
                        level().getBlockState(blockPosition().below());
                // The synthesized fallback is 4 to 7 steps using the sound of the block under the
                // mob.
                int n = 4 + random.nextInt(4);
                for (int i = 0; i < n; i++) {
                    // Each delay is i times a fresh 8 to 10, so the gaps vary; the fourth step (i
                    // = 3) lands 24 to 30 ticks in.
                    schedule(i * (8 + random.nextInt(3)), under.getSoundType().getStepSound(),
                            SoundSource.PLAYERS, 0.55F, 1.0F, at);
                }
            }
        } else if ((roll -= wSteps) < wDoor) {
            if (!doors.isEmpty()) {
                long t0 = doors.get(0).time();
                for (MimicBank.Rec r : doors) {
                    schedule((int) Math.min(r.time() - t0, 200), r.sound(), SoundSource.BLOCKS, r.volume(), r.pitch(), at);
                }
            } else {
                // Fallback door: an open now and a close 26 to 55 ticks later, both wooden door
                // sounds.
                schedule(0, net.minecraft.sounds.SoundEvents.WOODEN_DOOR_OPEN, SoundSource.BLOCKS, 1.0F, 1.0F, at);
                schedule(26 + random.nextInt(30), net.minecraft.sounds.SoundEvents.WOODEN_DOOR_CLOSE, SoundSource.BLOCKS, 1.0F, 1.0F, at);
            }
        } else {
            // The fake chat line goes only to this player, formatted like a chat message with the
            // recorded name.
            p.sendSystemMessage(Component.literal("<" + chat.name() + "> " + chat.text()));
        }

        if (DwellerConfig.MIMIC_AMBUSH.get()) {
            // For the next 700 lurk ticks, a close player is ambushed by tickLurk.
            ambushTicks = 700; // 35 seconds
        }

        return true;
    }

    /** Ground navigation that passes doors and treats salt as blocked. */
    @Override
    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(Level level) {
        // Salt cells count as blocked, so paths route around salt lines; doors are passable so
        // paths can run through doors that the door goal then opens.
        return new net.minecraft.world.entity.ai.navigation.GroundPathNavigation(this, level) {
            @Override
            protected net.minecraft.world.level.pathfinder.PathFinder createPathFinder(int maxNodes) {
                this.nodeEvaluator = new net.minecraft.world.level.pathfinder.WalkNodeEvaluator() {
                    @Override
                    public net.minecraft.world.level.pathfinder.PathType getPathType(
                            net.minecraft.world.level.pathfinder.PathfindingContext ctx, int x, int y, int z) {
                        // Read on every path query, so toggling the config affects new paths
                        // immediately.
                        if (DwellerConfig.SALT_BLOCKS_PATH.get()
                                && SaltLineBlock.isSalt(ctx.getBlockState(new BlockPos(x, y, z)))) {
                            return net.minecraft.world.level.pathfinder.PathType.BLOCKED;
                        }
                        return super.getPathType(ctx, x, y, z);
                    }
                };
                this.nodeEvaluator.setCanPassDoors(true);
                return new net.minecraft.world.level.pathfinder.PathFinder(this.nodeEvaluator, maxNodes);
            }
        };
    }

    /** Is there salt in a straight line between two points? */
    private boolean saltBetween(Vec3 a, Vec3 b) {
        // Returns false without sampling when salt is switched off in config.
        if (!DwellerConfig.SALT_BLOCKS_PATH.get()) {
            return false;
        }
        double len = a.distanceTo(b);
        // Samples at most 0.4 blocks apart, both ends included; a 2-block gap gives 5 steps and 6
        // samples.
        int steps = Math.max(1, (int) Math.ceil(len / 0.4));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = a.lerp(b, i / (double) steps);
            // Checked at the lower of the two feet heights.
            if (SaltLineBlock.isSalt(
                    level().getBlockState(BlockPos.containing(p.x, Math.min(a.y, b.y) + 0.1, p.z)))) {
                return true;
            }
        }
        return false;
    }

    /** Burned by salt: smoke, a grab cooldown, and a stun unless carrying. */
    private void recoilFromSalt() {
        // Salt always sets a 120-tick grab cooldown and 40 stun ticks, even while carrying.
        playSound(ModSounds.HURT.get(), 1.6F, 1.4F);
        serverLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                getX(), getY() + 0.2, getZ(), 10, 0.3, 0.1, 0.3, 0.02);
        grabCooldown = 20 * 6;
        stunTicks = 40;
        getNavigation().stop();

        // While carrying, the carry continues; only an empty-handed mob enters STUNNED.
        if (hasVictim()) {
            return;
        }

        setDwellerState(State.STUNNED);
    }

    /** Trapped: drops the victim, takes the damage and is stunned for the given ticks. */
    public void trap(int ticks, float damage) {
        // Server only. The victim is dropped first so the damage and stun do not happen with a
        // rider still held.
        if (level().isClientSide) {
            return;
        }
        // Releasing first matters because the STUNNED state would otherwise make the next AI step
        // drop the rider without the hurt-and-stun order shown here.
        releaseVictim();
        hurt(serverLevel().damageSources().generic(), damage);
        playSound(ModSounds.ROAR.get(), 2.0F, 0.6F);
        getNavigation().stop();
        stunTicks = ticks;
        setDwellerState(State.STUNNED);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Carrying, feeding, hanging, fleeing and stunned mobs ignore wards; only the free-roaming
     * states are pushed away.
     */
    private boolean repellable(State s) {
        return s == State.LURK || s == State.INVESTIGATE || s == State.HUNT
                || s == State.ROAR || s == State.WATCH;
    }

    /** The ward works on it: it drops any hunt and moves away. */
    private void tickRepelled() {
        // A ward cancels a hunt or roar outright and clears the target; the mob then walks away at
        // speed 1.4.
        if (getDwellerState() == State.HUNT || getDwellerState() == State.ROAR) {
            targetId = null;
            setDwellerState(State.LURK);
        }
        // A new retreat point, up to 18 blocks away horizontally and 6 vertically, is picked every
        // 8 ticks or whenever the previous path ends.
        if (tickCount % 8 == 0 || getNavigation().isDone()) {
            Vec3 away = DefaultRandomPos.getPosAway(this, 18, 6, repelFrom);
            if (away != null) {
                getNavigation().moveTo(away.x, away.y, away.z, 1.4);
            }
        }
    }

    // ---- the signs it leaves behind -----------------------------------------

    private net.minecraft.world.phys.Vec3 lastTrackPos = net.minecraft.world.phys.Vec3.ZERO;
    /**
     * lastTrackPos starts at the origin, so the first footprint is never held back by distance;
     * trackLeft flips on each print to alternate feet.
     */
    private boolean trackLeft;

    /** Leaves footprints where it walks, and claw marks around it while lurking. */
    private void tickSigns(State s) {
        // All footprints and claw marks are skipped when signs are disabled in config.
        if (!DwellerConfig.SIGNS_ENABLED.get()) {
            return;
        }

        // Footprints, alternating sides.
        if (tickCount % 6 == 0 && onGround()
                && position().distanceToSqr(lastTrackPos) > 1.2
                && (s == State.LURK || s == State.INVESTIGATE || s == State.HUNT
                        || s == State.FLEE || s == State.CARRY)
                && random.nextInt(3) == 0) {
            // A print needs the mob on the ground, more than about 1.1 blocks from the last print,
            // in a walking state, and a 1-in-3 roll on one of every 6 ticks.
            lastTrackPos = position();
            trackLeft = !trackLeft;
            float yaw = yBodyRot;
            double side = trackLeft ? 0.25 : -0.25;
            // The print is offset 0.25 blocks sideways from the body line, perpendicular to the
            // body yaw, to the side chosen by trackLeft.
            Vec3 at = position().add(-Mth.cos(yaw * Mth.DEG_TO_RAD) * side, 0.0,
                    -Mth.sin(yaw * Mth.DEG_TO_RAD) * side);
            Signs.track(serverLevel(), at, yaw, trackLeft);
        }

        // Claw marks nearby while lurking.
        if (DwellerConfig.SIGNS_NEAR_DWELLER.get()
                && s == State.LURK && !hoax
                && tickCount % 500 == 17 && random.nextInt(2) == 0) {
            // Fires at phase 17 of every 500 ticks with a 50 percent roll, so about once per 1000
            // lurking ticks, and never for a hoax.
            Signs.scatterClaws(serverLevel(), blockPosition(), 4, 1, true);
        }
    }

    /**
     * Runs at phase 3 of every 10 ticks, so at most twice a second.
     */
    private void tickLights(State s) {
        if (tickCount % 10 != 3) {
            return;
        }
        switch (s) {
            // Calm states disturb lights only when a targetable player is within 24 blocks and a
            // 1-in-4 roll passes, passing false.
            case LURK, WATCH -> {
                if (DwellerConfig.LIGHTS_FLICKER_WHEN_LURKING.get()
                        && nearestPlayer(24) != null && random.nextInt(4) == 0) {
                    LightSnuffer.disturb(serverLevel(), blockPosition(), false);
                }
            }
            // Active states disturb lights every run with true; FLEE and STUNNED leave lights
            // alone.
            case INVESTIGATE, HUNT, CARRY, FEED, ROAR, HANG -> {
                LightSnuffer.disturb(serverLevel(), blockPosition(), true);
            }
            default -> {}
        }
    }

    // ---- whispers and hoaxes ------------------------------------------------

    private int whisperCooldown = 240;
    /**
     * Hoax counters: hoaxSeen counts every tick it has been stared at and is never reset, while
     * hoaxNotSeen counts consecutive unseen ticks and resets whenever it is seen.
     */
    private int hoaxSeen;
    private int hoaxNotSeen;

    /** Whispers the player's name on their action bar when close. */
    private void tickWhisper(ServerPlayer p, double dist) {
        // Whispers only within 12 blocks; the cooldown counts down only on ticks spent that close.
        if (!DwellerConfig.WHISPER_NAME.get() || dist > 12) {
            return;
        }
        if (--whisperCooldown > 0) {
            return;
        }
        // Reset to 70 to 129 percent of the configured interval, the same spread as the mimic
        // cooldown.
        whisperCooldown = DwellerConfig.WHISPER_INTERVAL_SECONDS.get() * 20 * (70 + random.nextInt(60)) / 100;

        String name = p.getGameProfile().getName();

        // One of five whisper messages, keyed 0 to 4, with the name given as both arguments.
        Component text = Component.translatable("message.belbero.whisper." + random.nextInt(5), name, name)
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC);

        p.playNotifySound(ModSounds.WHISPER.get(), SoundSource.HOSTILE, 1.3F, 0.9F + random.nextFloat() * 0.2F);
        p.displayClientMessage(text, true); // action bar
    }

    /**
     * Set by whatever spawns the mob; saved with it, and hurt clears it when a player strikes.
     */
    public void setHoax(boolean hoax) {
        this.hoax = hoax;
    }

    public boolean isHoax() {
        return hoax;
    }

    /** A hoax stands and stares, and fades once looked at long enough, approached, or past its lifetime. */
    private void tickHoax(ServerPlayer p) {
        // The hoax never moves; it stands and faces the player every tick until one of the exits
        // below discards it.
        getNavigation().stop();
        lookAt(p);

        double dist = distanceTo(p);
        // The lifetime is measured against the mob's own tickCount, and getting closer than the
        // vanish distance also ends it.
        if (tickCount > DwellerConfig.HOAX_LIFETIME_SECONDS.get() * 20
                || dist < DwellerConfig.HOAX_VANISH_DISTANCE.get()) {
            fadeAway();
            return;
        }

        // The breath plays only on the first seen tick, and only if the player is within 40
        // blocks.
        if (isLookedAtBy(p)) {
            hoaxSeen++;
            hoaxNotSeen = 0;
            if (hoaxSeen == 1 && dist < 40) {
                playSound(ModSounds.BREATH.get(), 0.8F, 0.8F);
            }
        } else {
            hoaxNotSeen++;
        }

        // Looked at long enough, or seen and then looked away from: gone.
        if (hoaxSeen >= DwellerConfig.HOAX_STARE_SECONDS.get() * 20
                || (hoaxSeen >= 12 && hoaxNotSeen >= 25)) {
            // Either exit discards silently: a total stare time in ticks, or at least 12 seen
            // ticks followed by 25 consecutive unseen ones.
            fadeAway();
        }
    }

    /**
     * Used for hoaxes; vanish() adds smoke before discarding.
     */
    private void fadeAway() {
        // No smoke, unlike vanish().
        discard();
    }

    /**
     * The search reaches 72 blocks for a hoax and 48 otherwise.
     */
    private void tickLurk() {
        ServerPlayer p = nearestPlayer(hoax ? 72 : 48);
        if (p == null) {
            getNavigation().stop();
            // With nobody around for 300 ticks (hoax) or 3600 ticks (real), the mob is discarded.
            if (++aloneTicks > 20 * (hoax ? 15 : 180)) {
                discard(); // nobody near
            }
            return;
        }
        aloneTicks = 0;

        // A hoax only whispers and stares; it never mimics or hunts.
        if (hoax) {
            tickWhisper(p, distanceTo(p));
            tickHoax(p);
            return;
        }

        double dist = distanceTo(p);
        tickWhisper(p, dist);

        // The order matters: whisper and mimic first, then the ways a hunt can start, and only if
        // none fires does the staring and approach logic run.
        tryMimic(p, dist);

        // Ambush window after a mimic.
        if (ambushTicks > 0 && --ambushTicks >= 0 && dist < 13
                && (dist < 8 || hasLineOfSight(p))) {
            // The ambush counter is decremented only while positive and only on lurk ticks; it
            // triggers within 13 blocks if the player is within 8 or in line of sight.
            startHunt(p);
            return;
        }

        // Seen within sight range.
        int sight = p.isShiftKeyDown()
                ? DwellerConfig.SNEAKING_SIGHT_RANGE.get()
                : DwellerConfig.SIGHT_RANGE.get();
        // Sneaking players are noticed only within the shorter sneaking range.
        if (dist <= sight && hasLineOfSight(p)) {
            startHunt(p);
            return;
        }

        // Zero or less disables the rush. stalkTicks rises only on ticks with the player within 40
        // blocks and is reset only by startHunt.
        int rush = DwellerConfig.ATTACK_SILENT_PLAYERS_AFTER_SECONDS.get();
        if (dist < 40) {
            stalkTicks++;
        }

        // A configured 60 seconds means more than 1200 counted stalking ticks plus line of sight.
        if (rush > 0 && stalkTicks > rush * 20 && hasLineOfSight(p)) {
            startHunt(p);
            return;
        }

        // While watched, it freezes and breathes once; after more than 90 watched ticks it
        // retreats up to 10 blocks at slow speed.
        if (isLookedAtBy(p)) {
            // Being observed. We stand still, and after a while back away.
            if (stareTicks++ == 0 && dist < 40) {
                playSound(ModSounds.BREATH.get(), 1.0F, 0.8F);
            }
            getNavigation().stop();
            lookAt(p);
            if (stareTicks > 90) {
                Vec3 away = DefaultRandomPos.getPosAway(this, 10, 4, p.position());
                if (away != null) {
                    getNavigation().moveTo(away.x, away.y, away.z, 0.5);
                }
            }
        } else {
            // Unwatched ticks drain the stare counter by 2, so 90 stare ticks drain in 45; it
            // approaches slowly beyond 13 blocks and holds still closer in.
            stareTicks = Math.max(0, stareTicks - 2);
            if (dist > 13) {
                getNavigation().moveTo(p, 0.45); // still closing the distance, but slowly
            } else {
                getNavigation().stop();
                lookAt(p);
            }
        }
    }

    /**
     * A player in sight range within 32 blocks interrupts the walk with a hunt.
     */
    private void tickInvestigate() {
        ServerPlayer p = nearestPlayer(32);
        if (p != null) {
            int sight = p.isShiftKeyDown()
                    ? DwellerConfig.SNEAKING_SIGHT_RANGE.get()
                    : DwellerConfig.SIGHT_RANGE.get();
            if (distanceTo(p) <= sight && hasLineOfSight(p)) {
                startHunt(p);
                return;
            }
        }

        // Any caller that clears investigatePos ends the investigation on the next tick.
        if (investigatePos == null) {
            setDwellerState(State.LURK);
            return;
        }

        getLookControl().setLookAt(investigatePos.x, investigatePos.y + 1.4, investigatePos.z);
        getNavigation().moveTo(investigatePos.x, investigatePos.y, investigatePos.z, 0.95);

        // Within 3 blocks counts as arriving, since the squared distance is below 9.
        boolean arrived = distanceToSqr(investigatePos) < 9.0;
        // Gives up after 500 ticks in total, or when navigation finishes more than 40 ticks into
        // the state, which covers unreachable targets.
        boolean gaveUp = tickCount - investigateStart > 500 || (getNavigation().isDone() && stateTicks > 40);
        if (arrived || gaveUp) {
            // A decoy speaker nearby gets smashed.
            for (BlockPos pos : BlockPos.betweenClosed(
                    blockPosition().offset(-3, -1, -3), blockPosition().offset(3, 2, 3))) {
                // Searches a 7 by 4 by 7 box around the mob and smashes only the first decoy
                // speaker found.
                if (level().getBlockState(pos).getBlock() instanceof DecoySpeakerBlock) {
                    // betweenClosed reuses one mutable position, so a copy is handed to smash.
                    DecoySpeakerBlock.smash(serverLevel(), pos.immutable());
                    playSound(ModSounds.ROAR.get(), 1.4F, 0.9F);
                    break;
                }
            }
            investigatePos = null;
            setDwellerState(State.LURK);
        }
    }

    /**
     * Losing the target, for example by logout or the player becoming untargetable, drops straight
     * to LURK.
     */
    private void tickHunt() {
        ServerPlayer prey = getTarget(level());
        if (prey == null) {
            targetId = null;
            setDwellerState(State.LURK);
            return;
        }

        double dist = distanceTo(prey);
        boolean los = hasLineOfSight(prey);
        // Sight within 24 blocks refreshes the evidence; so do noises from the target via
        // hearNoise.
        if (los && dist < 24) {
            lastEvidenceTick = tickCount;
        }
        // With no sight or sound of the target for the configured seconds, it gives up and lurks.
        if (tickCount - lastEvidenceTick > DwellerConfig.LOSE_INTEREST_SECONDS.get() * 20) {
            targetId = null;
            setDwellerState(State.LURK);
            return;
        }

        lookAt(prey);
        // The configured multiplier scaled by the difficulty speed factor, passed to navigation as
        // a speed modifier.
        double speed = DwellerConfig.HUNT_SPEED_MULTIPLIER.get() * DifficultyScaling.of(level()).speed();
        // A 45-tick darkness pulse every 70 ticks while the prey is within 18 blocks.
        if (DwellerConfig.DARKNESS_PULSE.get() && tickCount % 70 == 0 && dist < 18) {
            prey.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 45, 0, false, false, false));
        }

        // Repath every few ticks, or when the path is done.
        if (tickCount % 4 == 0 || getNavigation().isDone()) {
            getNavigation().moveTo(prey, speed);
        }

        // Salt between us at arm's reach: recoil.
        double dx = prey.getX() - getX();
        double dz = prey.getZ() - getZ();
        // Reach is a horizontal distance under 2.1 blocks (2.1 squared is 4.41) and a height
        // difference under 2.4.
        boolean inReach = dx * dx + dz * dz < 4.41 && Math.abs(prey.getY() - getY()) < 2.4;
        if (inReach && saltBetween(position(), prey.position())) {
            recoilFromSalt();
            return;
        }

        // A player standing on warded ground ends the hunt even mid-chase.
        if (Wards.isProtected(serverLevel(), prey.position())) {
            targetId = null;
            setDwellerState(State.LURK);
            return;
        } else if (inReach && los) {
            // A grab needs config, no cooldown and a prey not already riding something; otherwise
            // it bites on the melee cooldown.
            if (DwellerConfig.GRAB_ENABLED.get() && grabCooldown <= 0 && !prey.isPassenger()) {
                grab(prey);
            } else if (meleeCooldown <= 0) {
                meleeCooldown = 30;
                swing(InteractionHand.MAIN_HAND);
                doHurtTarget(prey);
            }
        }
    }

    // ---- the watcher ---------------------------------------------------------

    /** Whether it vanishes once it has been seen and then looked away from. */
    private boolean vanishesWhenSeen = true;
    /**
     * Watcher counters: seenTicks counts every tick inside the narrow view cone and is never reset
     * during a watch, while notSeenTicks counts consecutive ticks outside it; lastKickTick
     * rate-limits kicks.
     */
    private int lastKickTick;
    private int seenTicks;
    private int notSeenTicks;
    /** The glass it watches through. */
    @Nullable
    private Vec3 watchGlass;
    private int watchTicks;

    /**
     * Sets up a watch from scratch: target, glass position, zeroed counters and a fresh 65 percent
     * chance of vanishing when seen.
     */
    public void startWatching(ServerPlayer target, Vec3 glass) {
        targetId = target.getUUID();
        watchGlass = glass;
        watchTicks = 0;
        seenTicks = 0;
        notSeenTicks = 0;
        vanishesWhenSeen = random.nextFloat() < 0.65F;
        faceTowards(target.position());
        setDwellerState(State.WATCH);
    }

    private void faceTowards(Vec3 p) {
        // Converts the horizontal direction to a yaw in the game's convention, where 0 faces +Z,
        // by taking atan2 in degrees and subtracting 90; body, previous body and head yaw are all
        // set so it snaps instead of turning.
        float yaw = (float) (Mth.atan2(p.z - getZ(), p.x - getX()) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(yaw);
        yBodyRot = yaw;
        yBodyRotO = yaw;
        yHeadRot = yaw;
    }

    /**
     * Ends the watch with a discard, with no smoke, when the target is gone or the configured
     * lifetime runs out.
     */
    private void tickWatch() {
        ServerPlayer p = getTarget(level());
        if (p == null || ++watchTicks > DwellerConfig.WATCHER_LIFETIME_SECONDS.get() * 20) {
            discard();
            return;
        }

        getNavigation().stop();
        faceTowards(p.position());
        getLookControl().setLookAt(p, 30.0F, 30.0F);

        // Sight from their eyes to ours, traced through GlassLos.
        Vec3 eye = getEyePosition();
        Vec3 viewerEye = p.getEyePosition();
        // Traced from the player's eyes to the watcher's, so glass can count as see-through while
        // solid blocks block the view.
        GlassLos.Result sight = GlassLos.trace(level(), viewerEye, eye);
        double dist = distanceTo(p);

        // Nothing between us and close, or right next to it: hunt.
        if (sight == GlassLos.Result.OPEN && dist < 7 || dist < 2.2) {
            // && binds tighter than ||: it hunts when the view is open and closer than 7 blocks,
            // or at any view when closer than 2.2.
            startHunt(p);
            return;
        }

        // The narrow cone needs a dot product above 0.94, about 20 degrees off the view centre;
        // the peripheral cone above 0.55, about 57 degrees.
        boolean seen = sight != GlassLos.Result.BLOCKED
                && viewerEye.vectorTo(eye).normalize().dot(p.getViewVector(1.0F)) > 0.94;
        // A wider cone: in the corner of their eye.
        boolean peripheral = sight != GlassLos.Result.BLOCKED
                && viewerEye.vectorTo(eye).normalize().dot(p.getViewVector(1.0F)) > 0.55;
        if (seen) {
            seenTicks++;
            notSeenTicks = 0;
        } else {
            notSeenTicks++;
        }

        // 100 seen ticks in total, not necessarily in a row, end the watch.
        if (seenTicks >= 100) {
            discard();
            return;
        }

        // Only watchers that rolled vanishesWhenSeen leave after being seen for 10 ticks and then
        // unseen for 20 in a row.
        if (vanishesWhenSeen && seenTicks >= 10 && notSeenTicks >= 20) {
            discard();
            return;
        }

        // Every 24 consecutive unseen ticks, and only if not even peripheral, it moves 0.7 blocks
        // toward the glass until within 1.5 blocks horizontally.
        if (!peripheral && watchGlass != null && notSeenTicks > 0 && notSeenTicks % 24 == 0) {
            // Unnoticed: creep toward the glass.
            double dx = watchGlass.x - getX();
            double dz = watchGlass.z - getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 1.5) {
                double sx = dx / len * 0.7;
                double sz = dz / len * 0.7;
                // The step is a direct position change, not navigation, so it only happens if the
                // moved box is free of collisions.
                if (level().noCollision(this, getBoundingBox().move(sx, 0, sz))) {
                    moveTo(getX() + sx, getY(), getZ() + sz, getYRot(), 0);
                }
            }
        }

        // A tap on the glass now and again, when standing at it.
        if (watchGlass != null && tickCount % 90 == 40
                && position().distanceToSqr(watchGlass.x, getY(), watchGlass.z) < 3) {
            // At phase 40 of each 90 ticks, and only within about 1.7 blocks of the glass
            // horizontally (squared distance under 3).
            level().playSound(null, watchGlass.x, watchGlass.y, watchGlass.z, ModSounds.TAP.get(),
                    SoundSource.HOSTILE, 1.4F, 0.9F + random.nextFloat() * 0.2F);
        }
    }

    // ---- the blood that trickles from the mouth -----------------------------------

    /** Blood drips from the mouth once it has fed, or while carrying or feeding. */
    private void tickMouthBlood() {
        // Every 5 ticks; the forward and height offsets put the drip at the mouth for each pose,
        // and other states return without dripping.
        if (tickCount % 5 != 0) {
            return;
        }
        double forward;
        double up;
        switch (getDwellerState()) {
            case HUNT, FLEE -> {
                forward = 1.35;
                up = 1.15;
            }
            case CARRY -> {
                forward = 0.45;
                up = 2.35;
            }
            case FEED -> {
                forward = 1.1;
                up = 0.95;
            }
            case ROAR -> {
                forward = 0.5;
                up = 2.7;
            }
            default -> {
                return;
            }
        }
        // HUNT, FLEE and ROAR drool only after the mob has fed; CARRY and FEED always drool. The
        // forward vector (-sin, cos) of the body yaw points where it faces.
        if (fed || getDwellerState() == State.FEED || getDwellerState() == State.CARRY) {
            float rot = yBodyRot * Mth.DEG_TO_RAD;
            Blood.drool(serverLevel(),
                    position().add(-Mth.sin(rot) * forward, up, Mth.cos(rot) * forward));
        }
    }

    // ---- grab / escape -----------------------------------------------------------

    private void grab(ServerPlayer prey) {
        // The carry mode is rolled from config weights at the moment of the grab.
        grab(prey, chooseCarryMode());
    }

    private void grab(ServerPlayer prey, CarryMode mode) {
        // Off whatever they were riding first.
        prey.stopRiding();
        // Riding is forced; if it still fails, no carry state is set up and the hunt continues.
        if (!prey.startRiding(this, true)) {
            return;
        }
        // The synced mode is written only after riding succeeds.
        entityData.set(DATA_CARRY_MODE, mode.ordinal());
        prey.setShiftKeyDown(false);

        // All per-carry state is reset here, so nothing from an earlier carry leaks into this one.
        grabOrigin = position();
        carryGoal = null;
        struggle = 0;
        carriedDamage = 0.0F;
        entityData.set(DATA_STRUGGLE, 0);

        // Decide now whether this carry ends in a hanging.
        hangSpot = null;
        // The hanging is rolled once per grab, scaled by difficulty; a plan set earlier by
        // debugPlanHang is overwritten by this roll.
        hangPlanned = DwellerConfig.HANG_ENABLED.get()
                && random.nextDouble() < (DwellerConfig.HANG_CHANCE.get() * DifficultyScaling.of(level()).hang());

        DwellerSettings.count(prey, DwellerSettings.Stat.GRABBED);
        setDwellerState(State.CARRY);
        level().playSound(null, getX(), getY(), getZ(), ModSounds.GRAB.get(), SoundSource.HOSTILE, 2.5F, 0.8F);
        prey.displayClientMessage(
                Component.translatable("message.belbero.grabbed", DwellerConfig.STRUGGLES_TO_ESCAPE.get()),
                true);
        // The initial 100-tick blindness is topped up by tickCarry every 30 ticks.
        if (DwellerConfig.BLIND_WHILE_CARRIED.get()) {
            prey.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, false, false));
        }
    }

    /**
     * Any passenger counts, not only players.
     */
    public boolean hasVictim() {
        return !getPassengers().isEmpty();
    }

    @Nullable
    private ServerPlayer getVictim() {
        return getFirstPassenger() instanceof ServerPlayer sp ? sp : null;
    }

    /**
     * Called without an override marker; it permits dismounting while allowDismount is raised,
     * when either party is dead or removed, when the victim has disconnected, or outside the three
     * hold states.
     */
    public boolean canBeDismounted(Player player) {
        if (allowDismount || isRemoved() || !isAlive()) {
            return true;
        }
        if (!player.isAlive() || player.isRemoved()) {
            return true;
        }
        // A disconnected victim is always let go.
        if (player instanceof ServerPlayer sp && sp.hasDisconnected()) {
            return true;
        }
        State s = getDwellerState();
        return s != State.CARRY && s != State.FEED && s != State.HANG;
    }

    /** The victim struggles: at most one counts every few ticks, and enough of them free them. */
    public void onStruggle(ServerPlayer victim) {
        // Struggles faster than one per 4 ticks are ignored, so spamming input gains nothing.
        if (tickCount - lastStruggleTick < 4) {
            return; // too soon after the last one
        }
        lastStruggleTick = tickCount;
        struggle++;
        entityData.set(DATA_STRUGGLE, struggle);

        int needed = DwellerConfig.STRUGGLES_TO_ESCAPE.get();
        playSound(ModSounds.STRUGGLE.get(), 1.4F, 0.9F + random.nextFloat() * 0.3F);
        Blood.drip(serverLevel(), victim.position().add(0, 1.0, 0));

        // Escape comes once the count reaches the configured number; otherwise the player sees the
        // count so far.
        if (struggle >= needed) {
            escape(victim);
        } else {
            victim.displayClientMessage(
                    Component.translatable("message.belbero.struggling", struggle, needed), true);
        }
    }

    /**
     * A kick: counts as two struggles and two points of damage against the hold,
     * at most once every 10 ticks.
     */
    public void onKick(ServerPlayer victim) {
        // Kicks work only during CARRY and FEED, not while being hung, and at most every 10 ticks.
        if (!DwellerConfig.KICK_ENABLED.get() || tickCount - lastKickTick < 10) {
            return;
        }
        State s = getDwellerState();
        if (s != State.CARRY && s != State.FEED) {
            return;
        }
        lastKickTick = tickCount;
        // The kick also stamps the struggle time, so a struggle within the next 4 ticks is
        // ignored.
        lastStruggleTick = tickCount;
        struggle += 2;
        entityData.set(DATA_STRUGGLE, struggle);
        carriedDamage += 2.0F;

        playSound(ModSounds.HURT.get(), 1.4F, 1.1F + random.nextFloat() * 0.3F);
        Blood.drip(serverLevel(), position().add(0, 1.2, 0));

        int needed = DwellerConfig.STRUGGLES_TO_ESCAPE.get();
        // A kick frees the victim either through the struggle count or through the damage total
        // shared with other players' hits.
        if (struggle >= needed || carriedDamage >= DwellerConfig.DAMAGE_TO_DROP_VICTIM.get()) {
            escape(victim);
        } else {
            victim.displayClientMessage(
                    Component.translatable("message.belbero.struggling", struggle, needed), true);
        }
    }

    /** They got free: let go, and it is stunned. */
    private void escape(ServerPlayer victim) {
        // The escape is counted before release while the victim is still known as this mob's
        // rider.
        DwellerSettings.count(victim, DwellerSettings.Stat.ESCAPED);
        releaseVictim();
        // The cooldown stops an immediate re-grab once the 60-tick stun ends.
        grabCooldown = DwellerConfig.GRAB_COOLDOWN_AFTER_ESCAPE_SECONDS.get() * 20;
        stunTicks = 60;
        getNavigation().stop();

        playSound(ModSounds.HURT.get(), 2.0F, 0.7F);
        victim.displayClientMessage(Component.translatable("message.belbero.escaped"), true);
        setDwellerState(State.STUNNED);
    }

    /** Lets go of every rider; the dismount guard stands aside meanwhile. */
    private void releaseVictim() {
        // Clears the HUD countdown and rescue alerts even when nobody is riding.
        RescueAlerts.end(this);
        entityData.set(DATA_CARRY_LEFT, -1);

        allowDismount = true;
        try {
            // The passenger list is copied because stopRiding removes entries from it during the
            // loop; allowDismount is reset in finally so the guard returns even on an exception.
            for (net.minecraft.world.entity.Entity e : List.copyOf(getPassengers())) {
                e.stopRiding();
                if (e instanceof net.minecraft.world.entity.LivingEntity le) {
                    le.removeEffect(MobEffects.BLINDNESS);
                }
            }
        } finally {
            allowDismount = false;
        }
    }

    /**
     * If the victim is gone or dead, it returns to hunting, which drops to LURK on the next tick
     * if no valid target remains.
     */
    private void tickCarry() {
        ServerPlayer victim = getVictim();
        if (victim == null || !victim.isAlive()) {
            releaseVictim();
            setDwellerState(State.HUNT);
            return;
        }

        // An 80-tick blindness renewed every 30 ticks never runs out while carried.
        if (DwellerConfig.BLIND_WHILE_CARRIED.get() && stateTicks % 30 == 1) {
            victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0, false, false, false));
        }

        // Blood drips while carrying.
        if (stateTicks % 6 == 0) {
            Blood.drip(serverLevel(), position().add(0, 0.6, 0));
        }

        if (stateTicks % 20 == 1) {
            // Updated once a second; with 15 configured seconds (300 ticks), stateTicks 1 shows 14
            // and stateTicks 281 shows 0.
            int left = Math.max(0, ((DwellerConfig.CARRY_SECONDS.get() * 20) - stateTicks) / 20);
            entityData.set(DATA_CARRY_LEFT, left);
            RescueAlerts.update(this, victim, left, DwellerConfig.CARRY_SECONDS.get(), false);
        }

        PathNavigation nav = getNavigation();

        // Pick a destination when there is none, or the last one has been reached.
        if (hangSpot == null && (carryGoal == null || (nav.isDone() && stateTicks > 5))) {
            // A new goal is picked when none exists or the last one was reached, but never once a
            // hook is chosen, so the hook stays the destination.
            carryGoal = pickCarryGoal();
        }

        CarryMode mode = getCarryMode();

        // A held body that bumps into blocks above is switched to a drag.
        if (!mode.isDrag() && stateTicks % 4 == 0
                && level().getBlockCollisions(victim, victim.getBoundingBox().expandTowards(0, 0.4, 0)).iterator().hasNext()) {
            // Checked every 4 ticks from held modes only: a victim whose box, raised 0.4 blocks,
            // touches blocks is switched to a random drag and is never switched back.
            mode = random.nextBoolean() ? CarryMode.DRAG_ARMS : CarryMode.DRAG_ANKLES;
            entityData.set(DATA_CARRY_MODE, mode.ordinal());
        }

        // Repaths every 10 ticks or when the path ends; drags move at 85 percent of the carry
        // speed.
        if (carryGoal != null && (nav.isDone() || stateTicks % 10 == 0)) {
            // Dragging is somewhat slower than carrying.
            double speed = DwellerConfig.CARRY_SPEED_MULTIPLIER.get() * DifficultyScaling.of(level()).speed()
                    * (mode.isDrag() ? 0.85 : 1.0);
            nav.moveTo(carryGoal.x, carryGoal.y, carryGoal.z, speed);
        }

        if (DwellerConfig.VICTIM_SCREAMS.get()
                && stateTicks % (DwellerConfig.SCREAM_INTERVAL_SECONDS.get() * 20) == 25) {
            // Screams 25 ticks into each interval period, counted from the start of the carry.
            level().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    ModSounds.SCREAM.get(), SoundSource.PLAYERS, 4.0F, 0.95F + random.nextFloat() * 0.15F);
        }

        // Blood decals every 4 ticks behind a dragged body, placed 0.9 blocks back from the head,
        // or every 10 ticks under a held one.
        if (stateTicks % (mode.isDrag() ? 4 : 10) == 0) {
            // Blood trail: behind the dragged body, or under us.
            Vec3 at = mode.isDrag() ? victim.position().subtract(getVictimHeadDirection().scale(0.9)) : position();
            BloodDecals.drop(serverLevel(), at);
        }

        // A dragged body scrapes along the ground while moving: sound and dust.
        if (mode.isDrag() && getDeltaMovement().horizontalDistanceSqr() > 0.002) {
            // Scraping needs horizontal movement above about 0.045 blocks per tick; the sound
            // plays every 14 ticks and block dust every 3.
            Vec3 body = victim.position().subtract(getVictimHeadDirection().scale(0.9));
            if (stateTicks % 14 == 3) {
                level().playSound(null, body.x, body.y, body.z, ModSounds.DRAG.get(),
                        SoundSource.HOSTILE, 1.3F, 0.9F + random.nextFloat() * 0.2F);
            }
            if (stateTicks % 3 == 0) {
                net.minecraft.world.level.block.state.BlockState ground =
                        level().getBlockState(BlockPos.containing(body.x, body.y - 0.2, body.z));
                // No dust is sent over air, since an air block has no particle texture.
                if (!ground.isAir()) {
                    serverLevel().sendParticles(
                            new net.minecraft.core.particles.BlockParticleOption(
                                    net.minecraft.core.particles.ParticleTypes.BLOCK, ground),
                            body.x, body.y + 0.05, body.z, 2, 0.3, 0.02, 0.3, 0.03);
                }
            }
        }

        // Out of time, or carried far enough: hang or feed.
        boolean far = grabOrigin != null
                && position().distanceTo(grabOrigin) >= DwellerConfig.CARRY_MIN_DISTANCE.get();
        // The carry ends at the time limit, or once it is at least the minimum distance from the
        // grab and more than 60 ticks in.
        if (stateTicks >= DwellerConfig.CARRY_SECONDS.get() * 20 || (far && stateTicks > 60)) {
            // The hook is searched for only once; with no hook found, the plan is dropped and it
            // feeds instead.
            if (hangPlanned && hangSpot == null) {
                hangSpot = HangSpots.find(serverLevel(), this);
                hangWalkStart = stateTicks;
                if (hangSpot == null) {
                    hangPlanned = false;
                } else {
                    carryGoal = Vec3.atBottomCenterOf(hangSpot.stand());
                }
            }

            if (hangSpot != null) {
                Vec3 under = Vec3.atBottomCenterOf(hangSpot.stand());
                boolean arrived = distanceToSqr(under.x, getY(), under.z) < 2.5;
                // Keep walking to the hook for at most 500 ticks.
                if (!arrived && stateTicks - hangWalkStart <= 500) {
                    // Until it arrives within about 1.6 blocks of the spot under the hook (squared
                    // distance 2.5) it keeps walking, for up to 500 ticks counted from
                    // hangWalkStart.
                    return;
                }

                nav.stop();
                if (arrived) {
                    setDwellerState(State.HANG);
                    return;
                }
                // A walk that times out falls through to feeding where it stands.
                hangSpot = null; // never arrived: feed here instead
                hangPlanned = false;
            }

            // Ending the carry into FEED keeps the victim riding; the feed layout lays them flat.
            nav.stop();
            setDwellerState(State.FEED);
            playSound(ModSounds.ROAR.get(), 1.8F, 0.6F);
        }
    }

    /** Under the hook: chains, the hook, then the victim goes up. */
    private void tickHang() {
        // A missing victim or hook ends the meal without a hanging.
        ServerPlayer victim = getVictim();
        if (victim == null || hangSpot == null) {
            hangSpot = null;
            finishMeal();
            return;
        }

        getNavigation().stop();
        // The seat point is half a block below the centre of the ceiling block.
        Vec3 ceiling = Vec3.atCenterOf(hangSpot.ceiling()).add(0.0, -0.5, 0.0);
        lookAt(victim);
        if (stateTicks == 1) {
            playSound(ModSounds.CHAIN.get(), 1.8F, 0.8F);
            // Shoulders is set on the first tick so the victim is lifted before the hook sound at
            // 22 and the hanging from tick 36 on.
            entityData.set(DATA_CARRY_MODE, CarryMode.SHOULDERS.ordinal());
        }
        if (stateTicks == 22) {
            playSound(ModSounds.HOOK.get(), 2.0F, 0.9F);
        }
        // hangVictim clears hangSpot and leaves the state, so this runs only once.
        if (stateTicks >= 36) {
            hangVictim(victim, ceiling);
        }
    }

    /** Hangs the victim from a seat under the ceiling, wounds them, and ends the meal. */
    private void hangVictim(ServerPlayer victim, Vec3 ceiling) {
        // The spot is captured in a local before release because hangSpot is cleared later in this
        // method.
        ServerLevel level = serverLevel();
        HangSpots.Spot spot = hangSpot;
        VictimSeatEntity.Kind kind = chooseHangKind();
        float yaw = random.nextFloat() * 360.0F;
        // The victim must leave the mob before riding the seat, since a player can ride only one
        // entity.
        releaseVictim();

        VictimSeatEntity seat = VictimSeatEntity.hang(level, ceiling, kind, yaw, spot.floorY());
        level.addFreshEntity(seat);
        // Forced riding so the new seat accepts the player straight away.
        victim.startRiding(seat, true);

        fed = true;
        DwellerSpawner.noteFed(level, this);
        woundForHanging(victim);
        DwellerSettings.count(victim, DwellerSettings.Stat.HUNG);

        level.playSound(null, ceiling.x, ceiling.y - 0.6, ceiling.z,
                kind == VictimSeatEntity.Kind.NOOSE ? ModSounds.ROPE.get() : ModSounds.HOOK.get(),
                SoundSource.HOSTILE, 2.5F, 0.9F);
        // The burst is 1.2 blocks below the seat point; the floor splash uses the spot's floor
        // height.
        Blood.burst(level, ceiling.add(0.0, -1.2, 0.0), 26);
        BloodDecals.splash(level, new Vec3(ceiling.x, spot.floorY(), ceiling.z), 1.8, 14);

        victim.displayClientMessage(Component.translatable("message.belbero.hung"), false);
        // The hanging is announced to every player on the server.
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.translatable("message.belbero.broadcast_hang", victim.getDisplayName()), false);
        playSound(ModSounds.ROAR.get(), 2.0F, 0.7F);

        hangSpot = null;
        hangPlanned = false;
        finishMeal();
    }

    /** Rolls how the victim is hung, weighted by config. */
    private VictimSeatEntity.Kind chooseHangKind() {
        // The same weighted roll as chooseCarryMode, with hook as the fallback when every weight
        // is zero or less.
        int[] w = {
            DwellerConfig.WEIGHT_HANG_HOOK.get(),
            DwellerConfig.WEIGHT_HANG_NOOSE.get(),
            DwellerConfig.WEIGHT_HANG_WRISTS.get(),
            DwellerConfig.WEIGHT_HANG_ANKLES.get()
        };
        VictimSeatEntity.Kind[] kinds = {
            VictimSeatEntity.Kind.HOOK,
            VictimSeatEntity.Kind.NOOSE,
            VictimSeatEntity.Kind.WRISTS,
            VictimSeatEntity.Kind.ANKLES
        };

        int total = w[0] + w[1] + w[2] + w[3];

        if (total <= 0) {
            return VictimSeatEntity.Kind.HOOK;
        }

        int roll = random.nextInt(total);
        for (int i = 0; i < w.length; i++) {
            if (roll < w[i]) {
                return kinds[i];
            }
            roll -= w[i];
        }
        return VictimSeatEntity.Kind.HOOK;
    }

    /** Takes limbs from a hung victim — at least one — and leaves them low and bleeding. */
    private void woundForHanging(ServerPlayer victim) {
        // All four limbs are taken on the all-limbs roll; otherwise each is rolled separately at
        // the limb chance.
        boolean all = random.nextDouble() < DwellerConfig.HANG_ALL_LIMBS_CHANCE.get();
        double chance = DwellerConfig.HANG_LIMB_CHANCE.get();

        // Right arm, left arm, right leg, left leg.
        boolean[] lost = new boolean[4];
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            lost[i] = all || random.nextDouble() < chance;
            any |= lost[i];
        }
        // If no limb was taken, one is picked at random, so at least one is always lost.
        if (!any) {
            lost[random.nextInt(4)] = true;
        }

        if (lost[0]) {
            ModEffects.loseArm(victim, HumanoidArm.RIGHT);
        }
        if (lost[1]) {
            ModEffects.loseArm(victim, HumanoidArm.LEFT);
        }
        if (lost[2]) {
            ModEffects.loseLeg(victim, HumanoidArm.RIGHT);
        }
        if (lost[3]) {
            ModEffects.loseLeg(victim, HumanoidArm.LEFT);
        }

        for (HumanoidArm side : HumanoidArm.values()) {
            // Checks both arms, so an arm lost earlier also drops whatever its hand holds, when
            // configured; the main arm decides which hand that is.
            if (ModEffects.hasLostArm(victim, side) && DwellerConfig.DROP_ITEM_OF_LOST_ARM.get()) {
                InteractionHand hand = victim.getMainArm() == side ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                ItemStack held = victim.getItemInHand(hand);
                if (!held.isEmpty()) {
                    victim.drop(held.copy(), true);
                    victim.setItemInHand(hand, ItemStack.EMPTY);
                }
            }
        }

        // Health is capped at the leg-loss value whichever limbs were taken; it is never raised.
        victim.setHealth(Math.min(victim.getHealth(), DwellerConfig.HEALTH_LEFT_AFTER_LEG_LOSS.get().floatValue()));
        if (DwellerConfig.BLEEDING_ENABLED.get()) {
            ModEffects.startBleeding(victim);
        }
    }

    /**
     * Only forces a hanging when called after grab and before the carry ends, since grab re-rolls
     * the plan.
     */
    public void debugPlanHang() {
        hangPlanned = true;
    }

    /**
     * Where to carry the victim: the reachable spot farthest from the grab,
     * mostly along an outward heading, else any nearby land position.
     */
    @Nullable
    private Vec3 pickCarryGoal() {
        // With no grab origin, the mob's own position stands in as the point to get away from.
        Vec3 away = grabOrigin != null ? grabOrigin : position();
        Vec3 best = null;
        double bestDist = -1;

        // Keep heading away from the grab, or pick a random heading while still near it.
        Vec3 outward = position().subtract(away);
        // More than 2 blocks from the grab (squared distance over 4) it aims 40 blocks further
        // along the outward line; otherwise at a random point up to 20 blocks off on each axis.
        Vec3 heading = outward.horizontalDistanceSqr() > 4
                ? position().add(outward.normalize().scale(40.0))
                : position().add(random.nextDouble() * 40 - 20, 0.0, random.nextDouble() * 40 - 20);

        // Eight tries: five toward the heading within a 36-degree cone, up to 30 blocks out and 8
        // up or down, and three simply away from the grab.
        for (int i = 0; i < 8; i++) {
            // Mostly toward the heading, then simply away from the grab.
            Vec3 candidate = i < 5
                    ? DefaultRandomPos.getPosTowards(this, 30, 8, heading, Math.PI * 0.2)
                    : DefaultRandomPos.getPosAway(this, 26, 6, away);
            if (candidate == null) {
                continue;
            }

            // Only reachable goals count.
            net.minecraft.world.level.pathfinder.Path path = getNavigation().createPath(candidate.x, candidate.y, candidate.z, 0);
            // Candidates whose path cannot reach them are skipped, so the goal is walkable.
            if (path == null || !path.canReach()) {
                continue;
            }

            // The reachable candidate farthest from the grab wins.
            double d = candidate.distanceToSqr(away);
            if (d > bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        // With no reachable candidate, any land position within 12 blocks is used; it may still be
        // null, and tickCarry then does not move.
        return best != null ? best : LandRandomPos.getPos(this, 12, 5);
    }

    /** Feeding: a slow drain, blood and sound, then the meal is resolved. */
    private void tickFeed() {
        // The victim vanishing ends the meal without a resolution roll.
        ServerPlayer victim = getVictim();
        if (victim == null) {
            finishMeal();
            return;
        }
        getNavigation().stop();
        lookAt(victim);

        // Countdown, once a second.
        if (stateTicks % 20 == 1) {
            int left = Math.max(0, ((DwellerConfig.FEED_SECONDS.get() * 20) - stateTicks) / 20);
            entityData.set(DATA_CARRY_LEFT, left);
            RescueAlerts.update(this, victim, left, DwellerConfig.FEED_SECONDS.get(), true);
        }

        Vec3 mouth = position().add(0, 1.2, 0);
        if (stateTicks % 8 == 0) {
            playSound(ModSounds.EAT.get(), 1.6F, 0.75F + random.nextFloat() * 0.2F);
            Blood.burst(serverLevel(), mouth, 6);
            // Blood pools under the victim.
            BloodDecals.splash(serverLevel(), victim.position(), 1.6, 2);
        }

        // Never kills here: stops at one health.
        if (stateTicks % 20 == 10) {
            // Damages by at most 1 and never below 1 health: at 20 health it deals 1 every 20
            // ticks, at 1.5 it deals 0.5, and at 1.0 it skips.
            float safe = victim.getHealth() - 1.0F;
            if (safe > 0.0F) {
                victim.hurt(DwellerDamage.devoured(level(), this), Math.min(1.0F, safe));
            }
        }

        // At the configured feed length, the meal is resolved once and the state leaves FEED.
        if (stateTicks >= DwellerConfig.FEED_SECONDS.get() * 20) {
            resolveMeal(victim);
        }
    }

    /**
     * The kill weight is scaled by difficulty and rounded before joining the other weights.
     */
    private void resolveMeal(ServerPlayer victim) {
        int kill = (int) Math.round(DwellerConfig.WEIGHT_KILL.get() * DifficultyScaling.of(level()).kill());
        int arm = DwellerConfig.WEIGHT_LOSE_ARM.get();
        int maul = DwellerConfig.WEIGHT_MAUL.get();
        int leg = DwellerConfig.WEIGHT_LOSE_LEG.get();
        int total = kill + arm + leg + maul;
        // A zero total skips the roll and, through the guards below, always lands on the maul
        // branch.
        int roll = total <= 0 ? 0 : random.nextInt(total);

        // A corpse lies along the victim's head direction, feet toward us.
        Vec3 dir = getVictimHeadDirection();
        Vec3 where = victim.position();
        // The corpse's feet sit 1.7 blocks back from the victim's position, opposite the head
        // direction, read while still in FEED.
        Vec3 feet = where.subtract(dir.scale(1.7));
        float yaw = getVictimHeadYaw();
        ServerLevel level = serverLevel();

        fed = true;
        DwellerSpawner.noteFed(level, this);
        // The mob is marked fed and the victim released before any outcome is applied, so a kill
        // is not delivered to a rider.
        releaseVictim();

        Blood.burst(level, where.add(0, 1.2, 0), 28);
        playSound(ModSounds.ROAR.get(), 2.0F, 0.7F);

        // Bands in order are kill, arm, leg, then maul; with weights 2, 3, 1, 4 a roll of 0 to 1
        // kills, 2 to 4 takes an arm, 5 takes a leg, and 6 to 9 mauls.
        if (total > 0 && roll < kill) {
            DwellerSettings.count(victim, DwellerSettings.Stat.KILLED);
            victim.hurt(DwellerDamage.devoured(level, this), Float.MAX_VALUE);
            // The corpse is spawned only if the lethal hit actually left the player dead or dying.
            if (victim.isDeadOrDying() && DwellerConfig.LEAVE_CORPSE.get()) {
                CorpseEntity.spawn(level, victim, CorpseEntity.HEADLESS, feet, yaw);
            }
        } else if (total > 0 && roll < kill + arm) {
            DwellerSettings.count(victim, DwellerSettings.Stat.MAIMED);
            // The arm side is a coin flip; health is capped, and the item in that arm's hand is
            // dropped, as in woundForHanging.
            HumanoidArm side = random.nextBoolean() ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
            ModEffects.loseArm(victim, side);
            victim.setHealth(Math.min(victim.getHealth(), DwellerConfig.HEALTH_LEFT_AFTER_ARM_LOSS.get().floatValue()));

            if (DwellerConfig.DROP_ITEM_OF_LOST_ARM.get()) {
                InteractionHand hand = victim.getMainArm() == side ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                ItemStack held = victim.getItemInHand(hand);
                if (!held.isEmpty()) {
                    victim.drop(held.copy(), true);
                    victim.setItemInHand(hand, ItemStack.EMPTY);
                }
            }

            victim.displayClientMessage(
                    Component.translatable(side == HumanoidArm.RIGHT
                            ? "message.belbero.lost_right_arm"
                            : "message.belbero.lost_left_arm"),
                    true);
            level.getServer().getPlayerList().broadcastSystemMessage(Component.translatable("message.belbero.broadcast_arm", victim.getDisplayName()), false);
        } else if (total > 0 && roll < kill + arm + leg) {
            DwellerSettings.count(victim, DwellerSettings.Stat.MAIMED);
            HumanoidArm side = random.nextBoolean() ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
            ModEffects.loseLeg(victim, side);
            victim.setHealth(Math.min(victim.getHealth(), DwellerConfig.HEALTH_LEFT_AFTER_LEG_LOSS.get().floatValue()));
            victim.displayClientMessage(
                    Component.translatable(side == HumanoidArm.RIGHT
                            ? "message.belbero.lost_right_leg"
                            : "message.belbero.lost_left_leg"),
                    true);
            level.getServer().getPlayerList().broadcastSystemMessage(Component.translatable("message.belbero.broadcast_leg", victim.getDisplayName()), false);
        } else {
            // Maul: health capped, plus slowness II for 400 ticks and weakness for 600.
            victim.setHealth(Math.min(victim.getHealth(), DwellerConfig.HEALTH_LEFT_AFTER_MAUL.get().floatValue()));
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 1));
            victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600, 0));
            victim.displayClientMessage(Component.translatable("message.belbero.mauled"), true);
        }

        // Survivors may be left bleeding.
        if (victim.isAlive() && DwellerConfig.BLEED_AFTER_ATTACK.get() && DwellerConfig.BLEEDING_ENABLED.get()) {
            ModEffects.startBleeding(victim);
            victim.sendSystemMessage(Component.translatable("message.belbero.bleeding"));
        }

        // Survivors get a few seconds of darkness.
        if (victim.isAlive()) {
            // Any surviving victim gets 140 ticks of darkness regardless of the branch taken.
            victim.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 140, 0, false, false, false));
        }

        BloodDecals.splash(level, where, 2.4, 18);
        finishMeal();
    }

    /**
     * Priority: flee when configured, else vanish when configured, else go back to lurking; the
     * target is cleared in every case.
     */
    private void finishMeal() {
        targetId = null;
        if (DwellerConfig.FLEE_AFTER_FEEDING.get()) {
            getNavigation().stop();
            setDwellerState(State.FLEE);
        } else if (DwellerConfig.DESPAWN_AFTER_FEEDING.get()) {
            vanish();
        } else {
            setDwellerState(State.LURK);
        }
    }

    private void tickFlee() {
        // The flight lasts 280 ticks, then it vanishes or lurks depending on the despawn setting.
        if (stateTicks > 280) {
            if (DwellerConfig.DESPAWN_AFTER_FEEDING.get()) {
                vanish();
            } else {
                setDwellerState(State.LURK);
            }
            return;
        }
        if (getNavigation().isDone() || stateTicks % 40 == 0) {
            ServerPlayer p = nearestPlayer(64.0);
            // Flees from the nearest targetable player within 64 blocks, or from its own position
            // when none is near, picking a new point every 40 ticks or when the path ends.
            Vec3 from = p != null ? p.position() : position();
            Vec3 away = DefaultRandomPos.getPosAway(this, 28, 6, from);
            if (away != null) {
                getNavigation().moveTo(away.x, away.y, away.z, 1.5);
            }
        }
    }

    /**
     * Unlike fadeAway, it leaves a puff of smoke.
     */
    private void vanish() {
        // A puff of smoke, then gone.
        serverLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                getX(), getY() + 1.2, getZ(), 18, 0.4, 0.8, 0.4, 0.02);
        discard();
    }

    private void tickStunned() {
        getNavigation().stop();
        // Stays put until stateTicks passes stunTicks, then resumes hunting a still-valid target,
        // or lurks.
        if (stateTicks > stunTicks) {
            ServerPlayer prey = getTarget(level());
            if (prey != null) {
                // Evidence is refreshed so the stun time is not counted against the lose-interest
                // timer.
                lastEvidenceTick = tickCount;
                setDwellerState(State.HUNT);
            } else {
                setDwellerState(State.LURK);
            }
        }
    }

    /** A heartbeat for nearby players it is hunting, or who are looking at it. */
    private void tickHeartbeat() {
        // Only HUNT, LURK and INVESTIGATE send heartbeats; they are sent to individual players.
        if (!DwellerConfig.HEARTBEAT_ENABLED.get()) {
            return;
        }
        State s = getDwellerState();
        if (s != State.HUNT && s != State.LURK && s != State.INVESTIGATE) {
            return;
        }
        for (ServerPlayer p : serverLevel().players()) {
            if (!canTarget(p)) {
                continue;
            }
            double d = p.distanceTo(this);
            // While hunting only the target hears it; otherwise any targetable player within 20
            // blocks who is looking at the mob.
            boolean aware = s == State.HUNT ? p.getUUID().equals(targetId) : isLookedAtBy(p);
            if (d < 20 && aware) {
                p.playNotifySound(ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE, 1.2F, 1.0F);
            }
        }
    }

    // ---- VictimHolder ------------------------------------------------------------

    /** Where the victim rides relative to us, and which way their head points. */
    public record Layout(double along, double side, double up, float headYaw) {}

    /** Feeding: flat on the ground. */
    private static final Layout FEED_LAYOUT = new Layout(0.55, 0, 0.03, 180F);
    /**
     * Layouts give offsets in blocks along the body's facing (negative is behind), to its side and
     * up, and a head yaw relative to the body; drag by the ankles puts the victim 2 blocks behind
     * with the head pointing back.
     */
    private static final Layout SHOULDERS_LAYOUT = new Layout(1.7, 0, 0.5, 0F);
    /** Cradled at its side. */
    private static final Layout CRADLE_LAYOUT = new Layout(0.95, 0.38, 1.66, -90F);
    /** Drags, from either end. */
    private static final Layout DRAG_ARMS_LAYOUT = new Layout(-0.75, 0, 0.03, 0F);
    /**
     * Ankle drag sits farther back than arm drag and is turned 180 degrees so the feet lead toward
     * the mob.
     */
    private static final Layout DRAG_ANKLES_LAYOUT = new Layout(-2.0, 0, 0.02, 180F);

    /**
     * Debug override for the victim layout: along, side, up and head yaw.
     * Null when not overridden.
     */
    public static volatile double[] debugLayout;

    /**
     * A debug array, when set, needs at least four values and replaces every layout, including
     * feeding.
     */
    public Layout victimLayout() {
        // The volatile field is read once into a local, so one call never mixes two different
        // arrays.
        double[] d = debugLayout;
        if (d != null) {
            return new Layout(d[0], d[1], d[2], (float) d[3]);
        }
        // Feeding always uses the flat layout; otherwise the synced carry mode chooses, with
        // shoulders for any other mode.
        return getDwellerState() == State.FEED ? FEED_LAYOUT : switch (getCarryMode()) {
            case CRADLE -> CRADLE_LAYOUT;
            case DRAG_ARMS -> DRAG_ARMS_LAYOUT;
            case DRAG_ANKLES -> DRAG_ANKLES_LAYOUT;
            default -> SHOULDERS_LAYOUT;
        };
    }

    /** Which way the victim's head points, absolute. */
    public float getVictimHeadYaw() {
        // Body yaw plus the layout's head offset, in degrees, unnormalized.
        return yBodyRot + victimLayout().headYaw();
    }

    /** The horizontal direction the victim's head points. */
    @Override
    public Vec3 getVictimHeadDirection() {
        // Uses the game's (-sin, cos) facing: with the body at 90 degrees and the shoulders offset
        // of 0, the head points along -X.
        float y = getVictimHeadYaw() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(y), 0, Mth.cos(y));
    }

    /** Places the victim by the layout and turns their body to match the pose. */
    protected void positionRider(net.minecraft.world.entity.Entity passenger,
            net.minecraft.world.entity.Entity.MoveFunction mover) {
        // A passenger not held by this mob is left where it is.
        if (!hasPassenger(passenger)) {
            return;
        }

        // Forward (fx, fz) and sideways (lx, lz) unit vectors from the body yaw; at yaw 0 the
        // cradle puts the victim 0.95 along +Z, 0.38 along +X and 1.66 up.
        float rot = yBodyRot * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(rot);
        double fz = Mth.cos(rot);
        double lx = Mth.cos(rot);
        double lz = Mth.sin(rot);

        Layout l = victimLayout();
        mover.accept(passenger, getX() + fx * l.along() + lx * l.side(),
                getY() + l.up(), getZ() + fz * l.along() + lz * l.side());

        if (passenger instanceof LivingEntity living) {
            Pose pose = getVictimPose();
            // Lying victims keep their own head yaw, swimming-pose victims follow the head
            // direction, and other poses follow the mob's body; all three body yaw fields are set
            // so the body does not swing.
            float yaw = pose == Pose.SLEEPING ? living.yHeadRot
                    : pose == Pose.SWIMMING ? getVictimHeadYaw()
                            : yBodyRot;
            living.yBodyRotO = yaw;
            living.yBodyRot = yaw;
            living.setYBodyRot(yaw);
        }
    }

    @Override
    public boolean shouldRiderSit() {
        // The rider is posed by getVictimPose instead of the vanilla sitting pose.
        return false;
    }

    @Override
    protected boolean canAddPassenger(net.minecraft.world.entity.Entity passenger) {
        // Only players can ride, and only one at a time.
        return getPassengers().isEmpty() && passenger instanceof Player;
    }

    // ---- combat reactions --------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Reactions run only on the server and only when damage was actually taken.
        boolean hurt = super.hurt(source, amount);
        if (!hurt || level().isClientSide) {
            return hurt;
        }

        net.minecraft.world.entity.Entity attacker = source.getEntity();
        ServerPlayer victim = getVictim();

        // Struck by a player, a hoax becomes real.
        if (hoax && attacker instanceof Player) {
            // Any player's hit turns a hoax into a real dweller, which then saves with the flag
            // cleared.
            hoax = false;
        }

        if (victim != null && attacker instanceof Player) {
            // The victim's own hits count as struggles, under the same 4-tick limit.
            if (attacker == victim) {
                onStruggle(victim);
            } else {
                // Enough damage from others drops the victim.
                carriedDamage += amount;
                // Other players' hits add up, together with kicks, toward the drop threshold;
                // reaching it frees the victim through escape.
                if (carriedDamage >= DwellerConfig.DAMAGE_TO_DROP_VICTIM.get()) {
                    escape(victim);
                }
            }
        } else if (attacker instanceof ServerPlayer sp && canTarget(sp)) {
            State s = getDwellerState();
            // Hit while calm, it hunts the attacker; mid-hunt, carry or any other state, the hit
            // does not change target.
            if (s == State.LURK || s == State.INVESTIGATE || s == State.WATCH) {
                // Struck while not hunting: hunt the attacker.
                startHunt(sp);
            }
        }

        // Reached only when damage was taken, so it matches the vanilla result.
        return true;
    }

    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide) {
            // The victim is released before the vanilla death handling so they are not left on a
            // dying mob; a player killer is credited.
            releaseVictim();
            if (source.getEntity() instanceof ServerPlayer killer) {
                DwellerSettings.count(killer, DwellerSettings.Stat.SLAIN);
            }
        }

        super.die(source);
    }

    /** Lets riders dismount as we are removed. */
    @Override
    public void remove(RemovalReason reason) {
        // Raising allowDismount lets vanilla removal drop riders past the dismount guard; it is
        // not lowered because the mob is gone.
        RescueAlerts.end(this);
        allowDismount = true;
        super.remove(reason);
    }

    /**
     * Set after any resolved meal or hanging; it also turns on mouth drool in HUNT, FLEE and ROAR.
     */
    public boolean hasFed() {
        return fed;
    }
}
