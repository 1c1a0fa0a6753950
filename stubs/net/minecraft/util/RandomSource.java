// Stand-in for Minecraft's RandomSource: seeded randomness (java.util.Random underneath), so a run can be repeated.
package net.minecraft.util;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

public interface RandomSource {
    /** host-side: the seed the next {@link #create()} gets (each call takes the next one). */
    AtomicLong HOST_SEED = new AtomicLong(20240613L);

    /** host-side: sets the seed of the next {@link #create()} calls. */
    static void setHostSeed(long seed) {
        HOST_SEED.set(seed);
    }

    static RandomSource create() {
        return new LegacyRandomSource(HOST_SEED.getAndIncrement() * 0x9E3779B97F4A7C15L);
    }

    static RandomSource create(long seed) {
        return new LegacyRandomSource(seed);
    }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
}
