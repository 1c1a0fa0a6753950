// Stand-in for Minecraft's MobEffect: a kind of status effect; ticks through applyEffectTick when it says so.
package net.minecraft.world.effect;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }


    /** Called when shouldApplyEffectTickThisTick says so; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effect) { }
}
