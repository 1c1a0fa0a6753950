/*
 * Registers one creative tab that shows the mod's items. The tab, its icon and its contents are
 * all built lazily from ModItems holders, so nothing here reads an item before the item registry
 * is filled.
 */
package dev.belbero.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "belbero");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.belbero"))
                    .icon(() -> new ItemStack(ModItems.DWELLER_SPAWN_EGG.get()))
                    .displayItems((params, output) -> {
                        // Items show in the tab in the order they are accepted here. Each item
                        // registered in ModItems is listed once, so a new item needs its own line
                        // here to appear.
                        output.accept(ModItems.DWELLER_SPAWN_EGG.get());
                        output.accept(ModItems.BANDAGE.get());
                        output.accept(ModItems.PROSTHETIC_ARM.get());
                        output.accept(ModItems.PROSTHETIC_LEG.get());
                        output.accept(ModItems.SALT.get());
                        output.accept(ModItems.FLARE.get());
                        output.accept(ModItems.SOUND_GRENADE.get());
                        output.accept(ModItems.DECOY_SPEAKER.get());
                        output.accept(ModItems.BEAR_TRAP.get());
                        output.accept(ModItems.WARD_TOTEM.get());
                        output.accept(ModItems.FAKE_CORPSE.get());
                    })
                    .build());

    private ModCreativeTabs() {}
}
