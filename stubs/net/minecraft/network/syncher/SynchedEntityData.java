// Stand-in for Minecraft's SynchedEntityData: an entity's synched values, each change reported to the entity.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    /** Ids are unique across all classes, so a subclass never clashes with its parents. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity holder;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Entity holder, Map<EntityDataAccessor<?>, Object> values) {
        this.holder = holder;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return serializer.createAccessor(NEXT_ID.getAndIncrement());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown synched data key " + accessor.id() + " for " + holder);
        }
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (!Objects.equals(get(accessor), value) || force) {
            values.put(accessor, value);
            holder.onSyncedDataUpdated(accessor);
        }
    }

    /** All values as they are now, for a mirror to copy (the real one packs the changed ones). */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        values.forEach((a, v) -> out.add(new DataValue<>(a, v)));
        return out;
    }

    /** Takes copied values over, reporting each changed one to the entity. */
    public void assignValues(List<DataValue<?>> list) {
        for (DataValue<?> v : list) {
            if (values.containsKey(v.accessor()) && !Objects.equals(values.get(v.accessor()), v.value())) {
                values.put(v.accessor(), v.value());
                holder.onSyncedDataUpdated(v.accessor());
            }
        }
    }

    public record DataValue<T>(EntityDataAccessor<?> accessor, T value) {}

    public static class Builder {
        private final Entity holder;
        private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

        public Builder(Entity holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor, value) != null) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(holder, values); }
    }
}
