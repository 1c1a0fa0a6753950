// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    /** host-side: filled by EntityAttributeCreationEvent (the loader passes this map to the event). */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        if (type == EntityType.PLAYER) { SUPPLIERS.computeIfAbsent(type, t -> Player.createAttributes().build()); }
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s == null) { throw new IllegalStateException("No attributes for " + type); }
        return s;
    }

    private DefaultAttributes() {}
}
