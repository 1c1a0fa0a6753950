// Stand-in for Minecraft's Player: a living entity with a profile, abilities and hands whose actions post NeoForge's events.
// The host moves a player as the client would: zza/xxa (forward/strafe input), setJumping, setSprinting,
// setShiftKeyDown, setYRot/setXRot, then ticks.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private static final EntityDimensions STANDING = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
    private static final Map<Pose, EntityDimensions> POSES = Map.of(
            Pose.STANDING, STANDING,
            Pose.CROUCHING, EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F),
            Pose.SWIMMING, EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F),
            Pose.FALL_FLYING, EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F),
            Pose.SPIN_ATTACK, EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F),
            Pose.DYING, EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(1.62F));

    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    /**
     * Only attack damage and movement speed are added; Minecraft's player also gets attack speed
     * and luck, among others.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Abilities getAbilities() { return abilities; }
    public abstract boolean isSpectator();
    public abstract boolean isCreative();
    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }
    public void displayClientMessage(Component message, boolean overlay) { }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { }
    /**
     * Every part counts as shown here; Minecraft reads the player's skin customisation settings.
     */
    public boolean isModelPartShown(PlayerModelPart part) { return true; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    @Override
    public HumanoidArm getMainArm() { return mainArm; }
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) { return POSES.getOrDefault(pose, STANDING); }
    @Override
    public float getViewYRot(float partialTick) { return getYRot(); }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // ---- items

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return slots.getOrDefault(slot, ItemStack.EMPTY); }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { slots.put(slot, stack); }
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround) { return drop(stack, dropAround, false); }

    /** Throws the stack out as an item entity, forward from the eyes or (dropAround) in a random direction. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty() || level().isClientSide) { return null; }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (dropAround) {
            float a = random.nextFloat() * (float) (Math.PI * 2.0);
            float f = random.nextFloat() * 0.5F;
            item.setDeltaMovement(-Mth.sin(a) * f, 0.2, Mth.cos(a) * f);
        } else {
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        }
        level().addFreshEntity(item);
        return item;
    }

    // ---- actions (each as the game's packet handler calls it)

    /** Right click on an entity: EntityInteract (its cancellation honoured), the entity's interact, then the item's. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) { return InteractionResult.PASS; }
        PlayerInteractEvent.EntityInteract event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) { return event.getCancellationResult(); }
        InteractionResult r = target.interact(this, hand);
        if (r.consumesAction()) { return r; }
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            r = stack.interactLivingEntity(this, living, hand);
            if (r.consumesAction()) {
                if (stack.isEmpty()) { setItemInHand(hand, ItemStack.EMPTY); }
                return r;
            }
        }
        return InteractionResult.PASS;
    }

    /** Left click on an entity: AttackEntityEvent (its cancellation honoured), then a hit with the attack damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled() || !target.isAttackable()) {
            return;
        }
        // A plain hit at the attribute damage: no attack-cooldown scaling, critical hit, knockback
        // or sweep as in Minecraft.
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** The dig speed for a block, passed through PlayerEvent.BreakSpeed (0 when it is cancelled). */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        // The event starts from a fixed 1.0, where NeoForge passes the speed worked out from the
        // held tool, effects, water and being on the ground.
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, 1.0F, pos));
        return event.isCanceled() ? 0.0F : event.getNewSpeed();
    }

    // ---- ticking

    /** A sneaking rider tries to get off (the dismount can be refused), and lets go of sneak. */
    @Override
    public void rideTick() {
        if (!level().isClientSide && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
            if (!isPassenger()) { return; }
        }
        super.rideTick();
    }

    @Override
    public void tick() {
        super.tick();
        if (!isDeadOrDying()) { updatePlayerPose(); }
    }

    /** Plain natural regeneration: half a heart every 4 seconds when hurt. */
    @Override
    public void aiStep() {
        // This stands in for food-driven regeneration; there is no hunger here.
        if (!level().isClientSide && tickCount % 80 == 0 && getHealth() > 0.0F && getHealth() < getMaxHealth()) {
            heal(1.0F);
        }
        yHeadRot = getYRot();
        super.aiStep();
        if (!isPassenger()) { yBodyRot = getYRot(); }
    }

    @Override
    public float getSpeed() {
        float s = (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * effectSpeedFactor();
        if (isSprinting()) { s *= 1.3F; }
        if (getPose() == Pose.CROUCHING || getPose() == Pose.SWIMMING) { s *= 0.3F; }
        return s;
    }

    @Override
    protected void tickDeath() { deathTime++; }

    protected void updatePlayerPose() {
        // Only standing and crouching are chosen, with crouching or swimming as a fallback when
        // the space is too low; Minecraft also picks sleeping, swimming, fall flying and spin
        // attack from the player's state.
        Pose want = isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING;
        if (!isSpectator() && !isPassenger() && !canFit(want)) {
            want = canFit(Pose.CROUCHING) ? Pose.CROUCHING : Pose.SWIMMING;
        }
        setPose(want);
    }

    private boolean canFit(Pose pose) {
        return level().noCollision(this, getDimensions(pose).makeBoundingBox(position()).deflate(1.0E-7));
    }

    @Override
    public String toString() { return "Player['" + gameProfile.getName() + "'/" + getId() + ", " + position() + "]"; }
}
