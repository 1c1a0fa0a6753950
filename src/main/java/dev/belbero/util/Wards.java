/*
 * Keeps each dimension's ward totem positions, packed as longs, in level saved data and answers
 * spatial questions that combine those totems with burning flares. add and remove change the
 * stored set and mark it dirty so the change is written on the next save. repeller returns the
 * nearest repelling point, while isProtected gives only a yes or no, using a smaller flare radius.
 */
package dev.belbero.util;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.FlareEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ward tracking: where Ward Totems have been planted, per dimension,
 * persisted in saved data. Server-side; used to repel the Dweller from
 * warded areas.
 */
public final class Wards {

    public static final class Data extends SavedData {
        /**
         * Being a set, adding the same position twice keeps one entry.
         */
        final Set<Long> totems = new HashSet<>(); // BlockPos.asLong

        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            long[] arr = new long[totems.size()];
            int i = 0;
            // The array follows hash-set order, which load does not rely on.
            for (long l : totems) arr[i++] = l;
            tag.put("totems", new LongArrayTag(arr));
            return tag;
        }

        static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            Data d = new Data();
            // Rebuilds the set from the same "totems" key that save writes.
            for (long l : tag.getLongArray("totems")) d.totems.add(l);
            return d;
        }
    }

    private static Data data(ServerLevel level) {
        // Each ServerLevel has its own data storage, so this returns that dimension's cached
        // instance, or loads or creates it under this name.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Data::new, Data::load, null),
                "belbero_wards");
    }

    public static void add(ServerLevel level, BlockPos pos) {
        Data d = data(level);
        d.totems.add(pos.asLong());
        // Marked dirty even when the position was already present.
        d.setDirty();
    }

    public static void remove(ServerLevel level, BlockPos pos) {
        Data d = data(level);
        // Only a real removal marks the data dirty.
        if (d.totems.remove(pos.asLong())) d.setDirty();
    }

    /**
     * The nearest repulsion point to {@code pos}: a ward totem within
     * WARD_RADIUS or a lit flare within FLARE_REPEL_RADIUS. Null = clear.
     */
    @Nullable
    public static Vec3 repeller(ServerLevel level, Vec3 pos) {
        double wr = DwellerConfig.WARD_RADIUS.get();
        Vec3 best = null;
        double bestDist = Double.MAX_VALUE;
        for (long l : data(level).totems) {
            Vec3 t = Vec3.atCenterOf(BlockPos.of(l));
            double d = t.distanceToSqr(pos);
            // Squared distances avoid a square root; a WARD_RADIUS of 16 gives a threshold of 256.
            if (d <= wr * wr && d < bestDist) {
                bestDist = d;
                best = t;
            }
        }
        int fr = DwellerConfig.FLARE_REPEL_RADIUS.get();
        // The box query finds a cube, so the squared check trims it to a sphere; bestDist carries
        // over from the totems, so a flare wins only if it is closer than the nearest totem.
        for (FlareEntity flare : level.getEntitiesOfClass(FlareEntity.class, new AABB(pos, pos).inflate(fr))) {
            if (!flare.isBurning()) continue;
            double d = flare.position().distanceToSqr(pos);
            if (d <= (double) fr * fr && d < bestDist) {
                bestDist = d;
                best = flare.position();
            }
        }
        return best;
    }

    /**
     * Whether {@code pos} is ward-protected at all: a totem within
     * WARD_RADIUS, or a lit flare within 70% of FLARE_REPEL_RADIUS.
     */
    public static boolean isProtected(ServerLevel level, Vec3 pos) {
        double wr = DwellerConfig.WARD_RADIUS.get();
        for (long l : data(level).totems) {
            // Returns on the first totem in range, without looking for the nearest.
            if (Vec3.atCenterOf(BlockPos.of(l)).distanceToSqr(pos) <= wr * wr) return true;
        }
        // A flare radius of 10 shrinks to 7 here, so the squared threshold is 49.
        double fr = DwellerConfig.FLARE_REPEL_RADIUS.get() * 0.7;
        for (FlareEntity flare : level.getEntitiesOfClass(FlareEntity.class, new AABB(pos, pos).inflate(fr))) {
            if (flare.isBurning() && flare.position().distanceToSqr(pos) <= fr * fr) return true;
        }
        return false;
    }

    private Wards() {}
}
