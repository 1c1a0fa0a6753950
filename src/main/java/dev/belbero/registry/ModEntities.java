/*
 * Registers the mod's five entity types with their hitbox sizes, tracking ranges and update rates.
 * It also supplies the attribute sets that the two living types need. Each type is built inside a
 * supplier, so the entity constructors are bound only when the entity registry fires. The nested
 * Attributes class is picked up on the mod event bus and must cover every LivingEntity type
 * registered here.
 */
package dev.belbero.registry;

import dev.belbero.entity.CorpseEntity;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.FlareEntity;
import dev.belbero.entity.SoundGrenadeEntity;
import dev.belbero.entity.VictimSeatEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "belbero");

    public static final DeferredHolder<EntityType<?>, EntityType<DwellerEntity>> DWELLER =
            ENTITIES.register("dweller", () -> EntityType.Builder
                    .<DwellerEntity>of(DwellerEntity::new, MobCategory.MONSTER)
                    .sized(DwellerEntity.WIDTH, DwellerEntity.TALL_HEIGHT)
                    .clientTrackingRange(12)
                    .build("belbero:dweller"));

    public static final DeferredHolder<EntityType<?>, EntityType<CorpseEntity>> CORPSE =
            ENTITIES.register("corpse", () -> EntityType.Builder
                    .<CorpseEntity>of(CorpseEntity::new, MobCategory.MISC)
                    .sized(1.8F, 0.6F)
                    .clientTrackingRange(8)
                    .build("belbero:corpse"));

    public static final DeferredHolder<EntityType<?>, EntityType<SoundGrenadeEntity>> SOUND_GRENADE =
            ENTITIES.register("sound_grenade", () -> EntityType.Builder
                    .<SoundGrenadeEntity>of(SoundGrenadeEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(8)
                    .updateInterval(10)
                    .build("belbero:sound_grenade"));

    public static final DeferredHolder<EntityType<?>, EntityType<FlareEntity>> FLARE =
            ENTITIES.register("flare", () -> EntityType.Builder
                    .<FlareEntity>of(FlareEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(10)
                    .updateInterval(5)
                    .build("belbero:flare"));

    public static final DeferredHolder<EntityType<?>, EntityType<VictimSeatEntity>> SEAT =
            ENTITIES.register("seat", () -> EntityType.Builder
                    .<VictimSeatEntity>of(VictimSeatEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .noSummon()
                    .build("belbero:seat"));

    @EventBusSubscriber(modid = "belbero", bus = EventBusSubscriber.Bus.MOD)
    public static final class Attributes {
        @SubscribeEvent
        public static void onAttributes(EntityAttributeCreationEvent event) {
            // The dweller gets its own attribute builder, while the corpse gets only the base
            // living attributes such as max health.
            event.put(DWELLER.get(), DwellerEntity.createAttributes().build());
            event.put(CORPSE.get(), LivingEntity.createLivingAttributes().build());
        }
    }

    private ModEntities() {}
}
