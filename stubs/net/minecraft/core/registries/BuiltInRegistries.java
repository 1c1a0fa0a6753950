// Stand-in for Minecraft's BuiltInRegistries: the static registries, filled by the vanilla classes and the mod.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT, null);
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = make(Registries.ITEM, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, null);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE, null);
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null);

    /** A registry; with a default id, unknown ids give that entry as in the game's defaulted registries. */
    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultId) {
        ResourceLocation def = defaultId == null ? null : ResourceLocation.withDefaultNamespace(defaultId);
        Registry<T> r = new MappedRegistry<>(key) {
            @Override
            public T get(ResourceLocation id) {
                T v = super.get(id);
                // A null id gives null here, where Minecraft's defaulted registry gives the
                // default entry.
                return v == null && def != null && id != null && !id.equals(def) ? super.get(def) : v;
            }
        };
        Registry.register(REGISTRY, key.location(), r);
        return r;
    }

    private BuiltInRegistries() {
    }
}
