// Stand-in for Minecraft's EntityDataSerializer: the kind of a synched value (values are copied as they are).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
