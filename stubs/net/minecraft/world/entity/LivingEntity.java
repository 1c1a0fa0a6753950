// Stand-in for Minecraft's LivingEntity: attributes, health, hurt and death, effects, hands and item use, walking and jumping.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDimensions SLEEPING_DIMENSIONS = EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    protected float lastHurt;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.health = getMaxHealth();
        refreshDimensions();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    public void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) { setHealth(tag.getFloat("Health")); }
    }

    // ---- attributes

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute.value()); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance i = getAttribute(attribute);
        return i != null ? i.getValue() : attribute.value().getDefaultValue();
    }

    @Override
    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

    // ---- size

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.SLEEPING ? SLEEPING_DIMENSIONS : getDefaultDimensions(pose);
    }

    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }
    /**
     * Always false here, so SLEEPING_DIMENSIONS applies only through a pose set directly;
     * Minecraft reports true while a sleeping position is set.
     */
    public boolean isSleeping() { return false; }

    // ---- health, hurt, death

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    /** Posts LivingHealEvent; unless cancelled, adds its amount to the health. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled()) { return; }
        float h = getHealth();
        if (h > 0.0F && event.getAmount() > 0.0F) { setHealth(h + event.getAmount()); }
    }

    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }

    /** Takes the damage (within 10 ticks of a hit only what exceeds that hit), dies at zero health. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, armor, resistance, knockback and NeoForge damage events play no part;
        // the amount comes straight off health.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying() || amount <= 0.0F) { return false; }
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) { return false; }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(source, amount);
        }
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) { playSound(death, getSoundVolume(), 1.0F); }
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) { playSound(hurt, getSoundVolume(), 1.0F); }
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) { setHealth(getHealth() - amount); }

    public void die(DamageSource source) {
        if (isRemoved() || dead) { return; }
        // Only marks the entity dead and sets the pose; Minecraft's die also posts
        // LivingDeathEvent and drops loot and experience.
        dead = true;
        setPose(Pose.DYING);
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** Removes the body 20 ticks after death (players stay until they respawn). */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) { remove(RemovalReason.KILLED); }
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public boolean attackable() { return true; }
    @Override
    public boolean isPickable() { return !isRemoved(); }
    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }
    protected void pushEntities() { }

    // ---- effects

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /** Adds the effect, or lets a present one take a stronger or longer one over. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        // Unlike Minecraft, there is no canBeAffected check, no NeoForge effect event and no
        // attribute modifier when an effect is added.
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        if (old == null) {
            activeEffects.put(effect.getEffect().value(), effect);
            return true;
        }
        return old.update(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) {
            if (!e.tick(this, () -> { }) && activeEffects.get(e.getEffect().value()) == e) {
                activeEffects.remove(e.getEffect().value());
            }
        }
    }

    /** Slowness takes 15% of the speed per level. */
    protected float effectSpeedFactor() {
        MobEffectInstance slow = getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // Minecraft puts slowness on the movement speed attribute instead; here getSpeed
        // multiplies by this factor, so amplifier 0 gives 0.85 and amplifier 6 or more (7 × 0.15 =
        // 1.05) gives 0.
        return slow == null ? 1.0F : Math.max(0.0F, 1.0F - 0.15F * (slow.getAmplifier() + 1));
    }

    // ---- hands and items

    public abstract Iterable<ItemStack> getArmorSlots();
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);
    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
    public abstract HumanoidArm getMainArm();

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The swing is a fixed 6 ticks here; in Minecraft haste and mining fatigue change its
        // length, and the swing is sent to clients.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    /** Starts using the held item for its use duration; finishUsingItem follows when it is over. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        // Unlike Minecraft, no NeoForge use-item event fires and the item's per-tick use callback
        // is never called.
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usedHand = hand;
        }
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    private void updateUsingItem() {
        // Stops when the hand holds a different stack object; Minecraft compares the items
        // instead, so a replaced stack of the same item keeps being used.
        if (isUsingItem() && getItemInHand(usedHand) != useItem) {
            stopUsingItem();
        } else if (isUsingItem() && --useItemRemaining <= 0 && !level().isClientSide) {
            ItemStack used = useItem;
            ItemStack result = used.finishUsingItem(level(), this);
            stopUsingItem();
            if (result != used) { setItemInHand(usedHand, result); }
        }
    }

    // ---- looking

    @Override
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }
    @Override
    public float getViewYRot(float partialTick) { return yHeadRot; }

    /** A ray from eye to eye stopped by any block with a collision shape. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) { return false; }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceToSqr(from) > 128.0 * 128.0) { return false; }
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // ---- ticking and moving

    @Override
    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) { hurtTime--; }
        if (isDeadOrDying()) { tickDeath(); }
        if (!level().isClientSide) { tickEffects(); }
    }

    @Override
    public void tick() {
        super.tick();
        updateUsingItem();
        if (!isRemoved()) { aiStep(); }
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
    }

    /** The server's AI, then a jump when wanted, then walking by xxa/zza. */
    public void aiStep() {
        if (noJumpDelay > 0) { noJumpDelay--; }
        if (isDeadOrDying()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (!level().isClientSide) {
            serverAiStep();
        }
        if (jumping && onGround() && noJumpDelay <= 0) {
            jumpFromGround();
            noJumpDelay = 10;
        }
        if (!isPassenger()) { travel(new Vec3(xxa, yya, zza)); }
    }

    protected void serverAiStep() { }

    /** Plain walking: input pushes along the facing, gravity pulls, ground friction slows. */
    public void travel(Vec3 input) {
        moveRelative(onGround() ? getSpeed() : 0.02F, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 dm = getDeltaMovement();
        // Fixed at 0.546 (0.6 × 0.91) on any ground; Minecraft takes the friction of the block
        // underfoot, so ice slides, and scales ground speed by 0.216 / friction³, about 1.33 at
        // 0.546, which is left out here.
        float friction = onGround() ? 0.546F : 0.91F;
        double gravity = isNoGravity() ? 0.0 : 0.08;
        setDeltaMovement(dm.x * friction, (dm.y - gravity) * 0.98, dm.z * friction);
    }

    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) { return; }
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        float s = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float c = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        addDeltaMovement(new Vec3(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }

    public float getSpeed() { return speed * effectSpeedFactor(); }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setZza(float zza) { this.zza = zza; }
    protected float getJumpPower() { return 0.42F; }

    /** Jumps (a sprint jump also pushes forward), then posts LivingEvent.LivingJumpEvent. */
    public void jumpFromGround() {
        Vec3 dm = getDeltaMovement();
        setDeltaMovement(dm.x, getJumpPower(), dm.z);
        if (isSprinting()) {
            float r = getYRot() * Mth.DEG_TO_RAD;
            addDeltaMovement(new Vec3(-Mth.sin(r) * 0.2F, 0.0, Mth.cos(r) * 0.2F));
        }
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }
}
