// Stand-in for NeoForge's EffectCure: a way of curing a mob effect (milk, honey...); the mod only clears the set.
package net.neoforged.neoforge.common;

public final class EffectCure {
    private EffectCure() {}
}
