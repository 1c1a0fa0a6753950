package dev.belbero.effect;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;

/**
 * A wound that cannot be cured by the usual means and never ticks.
 */
public class BleedingEffect extends MobEffect {
    public BleedingEffect() {
        super(MobEffectCategory.HARMFUL, 0x8B0000);
    }

    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effect) {
        // With no cures registered, the usual cures such as milk leave the wound in place.
        cures.clear();
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // The effect never ticks and deals no damage over time itself.
        return false;
    }
}
