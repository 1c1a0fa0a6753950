/*
 * Stores wounds as mob effects: one effect per lost limb side, plus a bleeding effect. All of them
 * are applied with unlimited duration, so they stay until something removes them. The query
 * methods read those effects back. The heal methods remove them: healStep takes off bleeding and
 * one limb per call, while healAllWounds removes everything at once. HumanoidArm serves only to
 * name a side for both arms and legs, and a left and a right loss can exist together.
 */
package dev.belbero.registry;

import dev.belbero.effect.ArmLostEffect;
import dev.belbero.effect.BleedingEffect;
import dev.belbero.effect.LegLostEffect;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Wound effects: losing an arm or a leg, actively bleeding, and the
 * derived {@link #isWounded} state.
 */
public final class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "belbero");

    // Effects carrying the wounds
    public static final DeferredHolder<MobEffect, MobEffect> RIGHT_ARM_LOST =
            EFFECTS.register("right_arm_lost", () -> new ArmLostEffect(HumanoidArm.RIGHT));
    public static final DeferredHolder<MobEffect, MobEffect> LEFT_ARM_LOST =
            EFFECTS.register("left_arm_lost", () -> new ArmLostEffect(HumanoidArm.LEFT));
    public static final DeferredHolder<MobEffect, MobEffect> RIGHT_LEG_LOST =
            EFFECTS.register("right_leg_lost", () -> new LegLostEffect(HumanoidArm.RIGHT));
    public static final DeferredHolder<MobEffect, MobEffect> LEFT_LEG_LOST =
            EFFECTS.register("left_leg_lost", () -> new LegLostEffect(HumanoidArm.LEFT));
    public static final DeferredHolder<MobEffect, MobEffect> BLEEDING =
            EFFECTS.register("bleeding", BleedingEffect::new);

    /**
     * Maps a side to the arm-loss effect only; the leg methods pick their effect with their own
     * inline choice.
     */
    public static DeferredHolder<MobEffect, MobEffect> forSide(HumanoidArm side) {
        return side == HumanoidArm.RIGHT ? RIGHT_ARM_LOST : LEFT_ARM_LOST;
    }

    // --- Arms ---------------------------------------------------------------

    /** Which arm this entity has lost, or {@code null} if both arms are intact. */
    @Nullable
    public static HumanoidArm lostArm(LivingEntity entity) {
        // Right is checked first, so with both arms lost this returns RIGHT; use lostArmCount to
        // detect a double loss.
        if (entity.hasEffect(RIGHT_ARM_LOST)) {
            return HumanoidArm.RIGHT;
        }
        if (entity.hasEffect(LEFT_ARM_LOST)) {
            return HumanoidArm.LEFT;
        }
        return null;
    }

    public static void loseArm(LivingEntity entity, HumanoidArm side) {
        // A duration of -1 makes the effect last indefinitely. The other arguments give amplifier
        // 0, not ambient and no particles, but the icon still shows.
        entity.addEffect(new MobEffectInstance(forSide(side), -1, 0, false, false, true));
    }

    // --- Legs ---------------------------------------------------------------

    /** Which leg this entity has lost, or {@code null} if both legs are intact. */
    @Nullable
    public static HumanoidArm lostLeg(LivingEntity entity) {
        // Same right-before-left order as lostArm.
        if (entity.hasEffect(RIGHT_LEG_LOST)) {
            return HumanoidArm.RIGHT;
        }
        if (entity.hasEffect(LEFT_LEG_LOST)) {
            return HumanoidArm.LEFT;
        }
        return null;
    }

    public static void loseLeg(LivingEntity entity, HumanoidArm side) {
        entity.addEffect(new MobEffectInstance(side == HumanoidArm.RIGHT ? RIGHT_LEG_LOST : LEFT_LEG_LOST,
                -1, 0, false, false, true));
    }

    public static void clearLegLoss(LivingEntity entity) {
        entity.removeEffect(RIGHT_LEG_LOST);
        entity.removeEffect(LEFT_LEG_LOST);
    }

    /** Specific-side checks. */
    public static boolean hasLostArm(LivingEntity entity, HumanoidArm side) {
        return entity.hasEffect(forSide(side));
    }

    public static boolean hasLostLeg(LivingEntity entity, HumanoidArm side) {
        return entity.hasEffect(side == HumanoidArm.RIGHT ? RIGHT_LEG_LOST : LEFT_LEG_LOST);
    }

    /**
     * Each side is counted separately, so the result is 0, 1 or 2.
     */
    public static int lostArmCount(LivingEntity entity) {
        return (hasLostArm(entity, HumanoidArm.RIGHT) ? 1 : 0)
                + (hasLostArm(entity, HumanoidArm.LEFT) ? 1 : 0);
    }

    public static int lostLegCount(LivingEntity entity) {
        return (hasLostLeg(entity, HumanoidArm.RIGHT) ? 1 : 0)
                + (hasLostLeg(entity, HumanoidArm.LEFT) ? 1 : 0);
    }

    public static void restoreOneArm(LivingEntity entity) {
        // Removes only the side that lostArm reports, so with both arms gone the right one comes
        // back first. Does nothing when no arm is lost.
        HumanoidArm side = lostArm(entity);
        if (side != null) {
            entity.removeEffect(forSide(side));
        }
    }

    public static void restoreOneLeg(LivingEntity entity) {
        HumanoidArm side = lostLeg(entity);
        if (side != null) {
            entity.removeEffect(side == HumanoidArm.RIGHT ? RIGHT_LEG_LOST : LEFT_LEG_LOST);
        }
    }

    // --- Bleeding / wounded ---------------------------------------------------

    public static boolean isBleeding(LivingEntity entity) {
        return entity.hasEffect(BLEEDING);
    }

    public static void startBleeding(LivingEntity entity) {
        // Uses the same unlimited, particle-free settings as the limb losses, so bleeding lasts
        // until BLEEDING is removed.
        entity.addEffect(new MobEffectInstance(BLEEDING, -1, 0, false, false, true));
    }

    /** Any injury: a lost limb or an open wound. */
    public static boolean isWounded(LivingEntity entity) {
        return lostArm(entity) != null || lostLeg(entity) != null || isBleeding(entity);
    }

    /** One healing step: stops the bleeding, restores a limb (legs first). */
    public static void healStep(LivingEntity entity) {
        // Bleeding is always cleared, even when no limb is missing.
        entity.removeEffect(BLEEDING);
        // Legs come back before arms. With both legs and the left arm lost, three calls restore
        // the right leg, then the left leg, then the left arm.
        if (lostLegCount(entity) > 0) {
            restoreOneLeg(entity);
        } else {
            restoreOneArm(entity);
        }
    }

    /** Clears all wounds, limbs included. */
    public static void healAllWounds(LivingEntity entity) {
        clearArmLoss(entity);
        clearLegLoss(entity);
        entity.removeEffect(BLEEDING);
    }

    public static void clearArmLoss(LivingEntity entity) {
        entity.removeEffect(RIGHT_ARM_LOST);
        entity.removeEffect(LEFT_ARM_LOST);
    }

    private ModEffects() {}
}
