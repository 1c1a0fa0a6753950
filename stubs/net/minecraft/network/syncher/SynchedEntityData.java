// Stand-in for Minecraft's SynchedEntityData: an entity's synched values, each change reported to its holder.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    /** Ids are unique across all classes, so a subclass never clashes with its parents. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity holder;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> accessors;

    private SynchedEntityData(Entity holder, Map<Integer, Object> values,
            Map<Integer, EntityDataAccessor<?>> accessors) {
        this.holder = holder;
        this.values = values;
        this.accessors = accessors;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner,
            EntityDataSerializer<T> serializer) {
        return serializer.createAccessor(NEXT_ID.getAndIncrement());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown synched data key " + accessor.id() + " for " + holder);
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        Object old = get(accessor);
        if (force || !java.util.Objects.equals(old, value)) {
            values.put(accessor.id(), value);
            holder.onSyncedDataUpdated(accessor);
        }
    }

    /** The values as they are now, for a mirror to copy (the real one packs the changed ones). */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Map.Entry<Integer, Object> e : values.entrySet()) { out.add(new DataValue<>(e.getKey(), e.getValue())); }
        return out;
    }

    /** Takes copied values over, reporting each changed one to the holder. */
    public void assignValues(List<DataValue<?>> list) {
        for (DataValue<?> v : list) {
            EntityDataAccessor<?> a = accessors.get(v.id());
            if (a != null && !java.util.Objects.equals(values.get(v.id()), v.value())) {
                values.put(v.id(), v.value());
                holder.onSyncedDataUpdated(a);
            }
        }
    }

    public record DataValue<T>(int id, T value) {}

    public static class Builder {
        private final Entity holder;
        private final Map<Integer, Object> values = new LinkedHashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();
        public Builder(Entity holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            values.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(holder, values, accessors); }
    }
}
