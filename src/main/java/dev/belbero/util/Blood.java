/*
 * Sends server-side bleeding particle effects. Each method returns early when BLOOD_ENABLED is
 * off. burst scales its particle count by BLOOD_AMOUNT and also asks BloodDecals to stain the
 * ground, drool may leave one stain, and drip only sends particles.
 */
package dev.belbero.util;

import dev.belbero.DwellerConfig;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Emits red dust and Nether-wart "blood" particles, scaled and gated by config. */
public final class Blood {

    private static final DustParticleOptions DARK_RED = new DustParticleOptions(
            new Vector3f(0.45f, 0.01f, 0.01f), 1.6f);
    private static final DustParticleOptions BRIGHT_RED = new DustParticleOptions(
            new Vector3f(0.75f, 0.03f, 0.03f), 1.1f);

    public static void burst(ServerLevel level, Vec3 pos, int strength) {
        if (!DwellerConfig.BLOOD_ENABLED.get()) return;
        // Example: strength 20 and amount 0.5 give n 10, so 10 dark, 5 bright, 3 block and 5
        // falling particles. A splash of radius 1.85 with count 2 follows. Strength 3 and amount
        // 0.1 round to 0 and return before any decal.
        int n = (int) Math.round(strength * DwellerConfig.BLOOD_AMOUNT.get());
        if (n <= 0) return;
        // Arguments are count, then x/y/z spread, then speed.
        level.sendParticles(DARK_RED, pos.x, pos.y, pos.z, n, 0.25, 0.25, 0.25, 0.08);
        // The max floors keep every later layer non-empty once n is at least 1.
        level.sendParticles(BRIGHT_RED, pos.x, pos.y, pos.z, Math.max(1, n / 2), 0.20, 0.20, 0.20, 0.12);
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.NETHER_WART_BLOCK.defaultBlockState()),
                pos.x, pos.y, pos.z, Math.max(1, n / 3), 0.20, 0.20, 0.20, 0.15);
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.FALLING_DUST,
                        Blocks.NETHER_WART_BLOCK.defaultBlockState()),
                pos.x, pos.y, pos.z, Math.max(2, n / 2), 0.35, 0.30, 0.35, 0.0);
        // Leave stains on the ground around the burst.
        BloodDecals.splash(level, pos, 1.6 + n / 40.0, Math.max(1, strength / 8));
    }

    public static void drool(ServerLevel level, Vec3 pos) {
        if (!DwellerConfig.BLOOD_ENABLED.get()) return;
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.FALLING_DUST,
                        Blocks.NETHER_WART_BLOCK.defaultBlockState()),
                pos.x, pos.y, pos.z, 1, 0.06, 0.0, 0.06, 0.0);
        // Occasionally the drool lands: a sparse trail of drips on the ground.
        if (level.random.nextInt(5) == 0) BloodDecals.drop(level, pos);
    }

    public static void drip(ServerLevel level, Vec3 pos) {
        if (!DwellerConfig.BLOOD_ENABLED.get()) return;
        level.sendParticles(DARK_RED, pos.x, pos.y, pos.z, 1, 0.10, 0.0, 0.10, 0.0);
    }

    private Blood() {}
}
