// Stand-in for Minecraft's DamageSource: a damage type with the entity behind it, and its death message.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }
    @Nullable
    public Entity getEntity() { return causingEntity; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type().msgId(); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }

    /** "death.attack.<msgId>" with the victim's name, and the attacker's when there is one. */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        // Unlike Minecraft, the kill credit (the ".player" key), the direct entity and the
        // attacker's named weapon (the ".item" key) are ignored; only causingEntity is named.
        String key = "death.attack." + getMsgId();
        if (causingEntity == null) { return Component.translatable(key, killed.getDisplayName()); }
        return Component.translatable(key, killed.getDisplayName(), causingEntity.getDisplayName());
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
