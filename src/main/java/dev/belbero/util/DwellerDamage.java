/*
 * Defines three damage-type keys and builds damage sources by resolving them in the level's
 * registry. The types must exist in the data-driven damage-type registry, or getHolderOrThrow
 * throws. Only devoured records an entity.
 */
package dev.belbero.util;

import dev.belbero.BelbeRo;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Shared damage-type keys and the damage sources built from them. */
public final class DwellerDamage {
    public static final ResourceKey<DamageType> DEVOURED =
            ResourceKey.create(Registries.DAMAGE_TYPE, BelbeRo.id("devoured"));
    public static final ResourceKey<DamageType> BLED_OUT =
            ResourceKey.create(Registries.DAMAGE_TYPE, BelbeRo.id("bled_out"));
    public static final ResourceKey<DamageType> HANGED =
            ResourceKey.create(Registries.DAMAGE_TYPE, BelbeRo.id("hanged"));

    public static DamageSource hanged(Level level) {
        // The holder is looked up anew on every call instead of being cached.
        return new DamageSource(level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(HANGED));
    }

    public static DamageSource bledOut(Level level) {
        return new DamageSource(level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(BLED_OUT));
    }

    public static DamageSource devoured(Level level, Entity attacker) {
        // The one-entity DamageSource constructor records the attacker as both the direct and the
        // causing entity.
        return new DamageSource(level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DEVOURED), attacker);
    }

    private DwellerDamage() {}
}
