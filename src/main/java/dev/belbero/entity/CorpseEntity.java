/*
 * Defines a body entity whose owner UUID, variant id and decoy flag are synced to clients and
 * saved with it. spawn and spawnDecoy build it the same way and differ only in setting the decoy
 * flag. The server counts ticks in age, and tick removes a non-decoy once age passes the
 * configured lifetime. Only a decoy can be picked or attacked, and a player's hit on one removes
 * it. Neither kind holds equipment, is pushed or pushes others.
 */
package dev.belbero.entity;

import dev.belbero.DwellerConfig;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModItems;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A corpse of a player, or a decoy that looks like one. Corpses expire after
 * the configured lifetime; decoys stay until a player hits them.
 */
public class CorpseEntity extends LivingEntity {
    /** Variant ids. */
    public static final int HEADLESS = 0;
    /**
     * Any int can be stored as the variant; readers compare it against these ids.
     */
    public static final int NO_RIGHT_ARM = 1;
    public static final int NO_LEFT_ARM = 2;

    /**
     * Empty until a spawn method or a loaded save fills it.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
        SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
        SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_DECOY =
        SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-side tick count since the entity was created or loaded. It is saved so expiry resumes
     * after a reload.
     */
    private int age;

    public CorpseEntity(EntityType<? extends CorpseEntity> type, Level level) {
        super(type, level);
    }

    /** Lay a corpse of the given player on the ground. */
    public static void spawn(ServerLevel level, ServerPlayer owner, int variant, Vec3 pos, float yaw) {
        // create can return null, and then nothing is spawned.
        CorpseEntity corpse = ModEntities.CORPSE.get().create(level);
        if (corpse == null) {
            return;
        }
        corpse.entityData.set(DATA_OWNER, Optional.of(owner.getUUID()));
        corpse.entityData.set(DATA_VARIANT, variant);
        corpse.moveTo(pos.x, pos.y, pos.z, yaw, 0);
        corpse.yBodyRot = yaw;
        corpse.yHeadRot = yaw;
        // Shows the owner's name above the body.
        corpse.setCustomName(owner.getName());
        level.addFreshEntity(corpse);
    }

    /** Plant a decoy corpse of the given player. */
    public static void spawnDecoy(ServerLevel level, ServerPlayer owner, int variant, Vec3 pos, float yaw) {
        CorpseEntity corpse = ModEntities.CORPSE.get().create(level);
        if (corpse == null) {
            return;
        }
        corpse.entityData.set(DATA_OWNER, Optional.of(owner.getUUID()));
        corpse.entityData.set(DATA_VARIANT, variant);
        // This is the only difference from spawn. It turns on picking, attacking and the
        // player-hit removal in hurt, and it stops expiry.
        corpse.entityData.set(DATA_DECOY, true);
        corpse.moveTo(pos.x, pos.y, pos.z, yaw, 0);
        corpse.yBodyRot = yaw;
        corpse.yHeadRot = yaw;
        corpse.setCustomName(owner.getName());
        level.addFreshEntity(corpse);
    }

    public boolean isDecoy() {
        return entityData.get(DATA_DECOY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DECOY, false);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_VARIANT, HEADLESS);
    }

    public Optional<UUID> getOwnerId() {
        return entityData.get(DATA_OWNER);
    }

    public int getVariant() {
        return entityData.get(DATA_VARIANT);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // Example: a 300 second lifetime gives 6000 ticks, so the corpse is discarded on the
            // tick where age reaches 6001. A lifetime of 0 or less turns expiry off.
            age++;
            int life = DwellerConfig.CORPSE_LIFETIME_SECONDS.get() * 20;
            if (life > 0 && age > life && !isDecoy()) {
                discard();
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // No Owner key is written when the owner is empty.
        getOwnerId().ifPresent(id -> tag.putUUID("Owner", id));
        tag.putInt("Variant", getVariant());
        tag.putBoolean("Decoy", isDecoy());
        tag.putInt("Age", age);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save without Owner loads as empty. Missing Variant, Decoy or Age keys read as 0 or
        // false, which gives HEADLESS, a normal corpse and a fresh age.
        entityData.set(DATA_OWNER, tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty());
        entityData.set(DATA_VARIANT, tag.getInt("Variant"));
        entityData.set(DATA_DECOY, tag.getBoolean("Decoy"));
        age = tag.getInt("Age");
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A decoy hit by a player is removed and, outside creative, dropped
        // back as its item. Otherwise only damage that bypasses invulnerability
        // gets through.
        if (isDecoy() && source.getEntity() instanceof Player player) {
            // Only the server drops the item and discards the entity. The client still returns
            // true without doing either.
            if (!level().isClientSide) {
                // instabuild is set in creative mode, so no item is dropped there.
                if (!player.getAbilities().instabuild) {
                    spawnAtLocation(new ItemStack(ModItems.FAKE_CORPSE.get()));
                }
                discard();
            }
            return true;
        }
        // The check runs first, so super.hurt is never reached for other damage and false is
        // returned.
        return source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && super.hurt(source, amount);
    }

    @Override
    public boolean isPickable() {
        // Only a decoy can be targeted by the crosshair, which lets a player hit it.
        return isDecoy();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Left empty so the corpse never shoves entities it overlaps.
     */
    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean attackable() {
        return isDecoy();
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        // No armour slots and no held items. Equipment set through setItemSlot is dropped
        // silently.
        return Collections.emptyList();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }
}
