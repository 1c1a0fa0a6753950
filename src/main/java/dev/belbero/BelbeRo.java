/*
 * Wires the mod into the NeoForge mod bus when the mod is constructed: each registry holder is
 * attached to the bus, the common config spec is registered with the container, and the network
 * payload setup is added as a bus listener. It then loads the difficulty scaling data and, only on
 * a development client with the belbero.autotest property set, starts a script runner found by
 * reflection.
 */
package dev.belbero;

import dev.belbero.net.ModNetwork;
import dev.belbero.registry.ModBlocks;
import dev.belbero.registry.ModCreativeTabs;
import dev.belbero.registry.ModEffects;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModItems;
import dev.belbero.registry.ModSounds;
import dev.belbero.util.DifficultyScaling;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Mod entry point: registers blocks, entities, items, effects, sounds,
 * creative tabs, the common config and the network payloads.
 */
@Mod(BelbeRo.MOD_ID)
public class BelbeRo {
    public static final String MOD_ID = "belbero";

    public BelbeRo(IEventBus modBus, ModContainer modContainer) {
        ModBlocks.BLOCKS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        modContainer.registerConfig(ModConfig.Type.COMMON, DwellerConfig.SPEC);

        // This only adds a listener; ModNetwork.register runs later, when the bus posts the event
        // it accepts.
        modBus.addListener(ModNetwork::register);

        DifficultyScaling.load();

        // dev-only: the AutoTest script runner is looked up by reflection,
        // only on a non-production client with the system property set
        if (FMLEnvironment.dist == Dist.CLIENT && !FMLEnvironment.production) {
            String script = System.getProperty("belbero.autotest");
            if (script != null)
                try {
                    // Looked up by name so nothing here links to that class at compile time; a
                    // missing class or init method is rethrown, so startup fails rather than
                    // skipping the script.
                    Class.forName("dev.belbero.dev.AutoTest")
                            .getMethod("init", String.class).invoke(null, script);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot start the dev AutoTest", e);
                }
        }
    }

    /**
     * For example, id("bear_trap") gives belbero:bear_trap.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
