// Stand-in for Minecraft's EntityTypeTest: a typed filter over entities (a class, or an EntityType).
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return new EntityTypeTest<>() {
            @Nullable
            @Override
            public T tryCast(B b) {
                return clazz.isInstance(b) ? clazz.cast(b) : null;
            }

            @Override
            public Class<? extends B> getBaseClass() {
                return clazz;
            }
        };
    }

    @Nullable
    T tryCast(B b);

    Class<? extends B> getBaseClass();
}
