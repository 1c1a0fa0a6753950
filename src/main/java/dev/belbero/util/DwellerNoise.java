package dev.belbero.util;

import dev.belbero.entity.DwellerEntity;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Sound and the Dweller: a noise emitted here is passed to every dweller in earshot.
 */
public final class DwellerNoise {

    /** Notifies every dweller within the radius (scaled by the difficulty's hearing multiplier) via hearNoise. */
    public static void emit(ServerLevel level, Vec3 pos, double radius, @Nullable ServerPlayer source) {
        // A radius of zero or below is a no-op. The check runs before scaling, so a hearing
        // multiplier of 0 still runs the entity query.
        if (radius <= 0) return;
        radius *= DifficultyScaling.of(level).hearing();
        // The query box is a cube; the distance test below trims it to a sphere.
        AABB box = new AABB(pos, pos).inflate(radius);
        for (DwellerEntity dweller : level.getEntitiesOfClass(DwellerEntity.class, box)) {
            double dist = dweller.position().distanceTo(pos);
            // Dwellers receive the true distance, not one adjusted by the hearing multiplier.
            if (dist <= radius) dweller.hearNoise(pos, source, dist);
        }
    }

    private DwellerNoise() {}
}
