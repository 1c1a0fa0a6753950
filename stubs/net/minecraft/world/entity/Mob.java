// Stand-in for Minecraft's Mob: goals, navigation, move and look controls, spawning, persistence and plain despawning.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected int xpReward;
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private int ambientSoundTime;
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide) { registerGoals(); }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() { }
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData data) {
        // Returns the data untouched; Minecraft's finalizeSpawn also rolls a random follow-range
        // bonus and left-handedness.
        return data;
    }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }
    public boolean canBeLeashed() { return true; }

    /** Gone when 128 blocks from every player and allowed to, or on peaceful when it should. */
    public void checkDespawn() {
        Player nearest = level().getNearestPlayer(this, -1.0);
        double d = nearest == null ? 0.0 : nearest.distanceToSqr(this);
        // There is no random despawn here; Minecraft may also discard a mob 32 to 128 blocks away
        // after 600 idle ticks, with a chance of one in 800 per tick.
        if (shouldDespawnInPeaceful() && level().getDifficulty() == Difficulty.PEACEFUL
                || !persistenceRequired && d > 128.0 * 128.0 && removeWhenFarAway(d)) {
            discard();
        }
    }

    protected boolean shouldDespawnInPeaceful() { return false; }

    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Only the hurt call; Minecraft's also applies knockback and the weapon's enchantment
        // effects.
        return target.hurt(damageSources().mobAttack(this), damage);
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    @Override
    public float getViewYRot(float partialTick) { return yHeadRot; }

    // ---- sounds

    @Nullable
    protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }

    public void playAmbientSound() {
        SoundEvent s = getAmbientSound();
        if (s != null) { playSound(s, getSoundVolume(), 1.0F); }
    }

    // ---- ticking

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && !level().isClientSide && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    @Override
    protected void serverAiStep() {
        checkDespawn();
        if (isRemoved()) { return; }
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        // The body turns with the walk, and follows a head turned too far.
        float d = Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (getDeltaMovement().horizontalDistanceSqr() > 2.5E-7) {
            yBodyRot = getYRot();
        } else if (Math.abs(d) > 50.0F) {
            yBodyRot = yHeadRot - Math.signum(d) * 50.0F;
        }
    }

    protected void customServerAiStep() { }

    // ---- equipment

    @Override
    public Iterable<ItemStack> getArmorSlots() { return java.util.List.of(); }
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return slots.getOrDefault(slot, ItemStack.EMPTY); }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { slots.put(slot, stack); }
    /**
     * Always right here; Minecraft's Mob uses its left arm when it is left-handed.
     */
    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
}
