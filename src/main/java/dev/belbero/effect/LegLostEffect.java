/*
 * Defines a harmful effect bound to one leg side, named with HumanoidArm values and read back
 * through getSide. Its two overrides empty the cure set and refuse every tick, so an instance
 * stays until removed directly or by running out.
 */
package dev.belbero.effect;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.common.EffectCure;

/**
 * Marks a missing leg on the given side. It cannot be cured and never ticks.
 */
public class LegLostEffect extends MobEffect {
    /**
     * The leg this instance stands for, as a HumanoidArm value. Each side needs its own instance.
     */
    private final HumanoidArm side;

    public LegLostEffect(HumanoidArm side) {
        super(MobEffectCategory.HARMFUL, 0x7A1010);
        this.side = side;
    }

    public HumanoidArm getSide() {
        return side;
    }

    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effect) {
        // Removes any cures already in the set, so none is left to match.
        cures.clear();
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // False for every duration and amplifier, so the tick hook never runs.
        return false;
    }
}
