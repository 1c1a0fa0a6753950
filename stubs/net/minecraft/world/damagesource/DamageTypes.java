// Stand-in for Minecraft's DamageTypes: the keys of the vanilla damage types the code names.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    /** host-side: the vanilla types by key, for the server to put in its damage type registry. */
    public static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();
    public static final ResourceKey<DamageType> GENERIC = create("generic", "generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill", "genericKill");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack", "player");
    public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack", "mob");

    private static ResourceKey<DamageType> create(String id, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
        VANILLA.put(key, new DamageType(msgId, 0.1F));
        return key;
    }

    private DamageTypes() {}
}
