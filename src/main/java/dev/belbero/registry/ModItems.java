/*
 * Registers the mod's eleven items in a deferred register. Most are backed by their own item
 * classes, and three are plain BlockItems for blocks from ModBlocks. Each item is created inside a
 * supplier, which lets the BlockItems call get() on ModBlocks holders after the block registry has
 * been filled. Stack limits are set on each item's properties.
 */
package dev.belbero.registry;

import dev.belbero.item.BandageItem;
import dev.belbero.item.FakeCorpseItem;
import dev.belbero.item.FlareItem;
import dev.belbero.item.ProstheticArmItem;
import dev.belbero.item.ProstheticLegItem;
import dev.belbero.item.SaltItem;
import dev.belbero.item.SoundGrenadeItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "belbero");

    public static final DeferredHolder<Item, Item> BANDAGE =
            ITEMS.register("bandage", () -> new BandageItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, Item> PROSTHETIC_ARM =
            ITEMS.register("prosthetic_arm", () -> new ProstheticArmItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> PROSTHETIC_LEG =
            ITEMS.register("prosthetic_leg", () -> new ProstheticLegItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> DWELLER_SPAWN_EGG =
            ITEMS.register("dweller_spawn_egg",
                    () -> new DeferredSpawnEggItem(ModEntities.DWELLER, 0x0B0B10, 0xE9E2B8,
                            new Item.Properties()));

    public static final DeferredHolder<Item, Item> SALT =
            ITEMS.register("salt", () -> new SaltItem(new Item.Properties()));

    public static final DeferredHolder<Item, Item> SOUND_GRENADE =
            ITEMS.register("sound_grenade", () -> new SoundGrenadeItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, Item> FLARE =
            ITEMS.register("flare", () -> new FlareItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, Item> FAKE_CORPSE =
            ITEMS.register("fake_corpse", () -> new FakeCorpseItem(new Item.Properties().stacksTo(4)));

    public static final DeferredHolder<Item, Item> BEAR_TRAP =
            ITEMS.register("bear_trap", () -> new BlockItem(ModBlocks.BEAR_TRAP.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> DECOY_SPEAKER =
            ITEMS.register("decoy_speaker", () -> new BlockItem(ModBlocks.DECOY_SPEAKER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, Item> WARD_TOTEM =
            ITEMS.register("ward_totem", () -> new BlockItem(ModBlocks.WARD_TOTEM.get(), new Item.Properties()));

    private ModItems() {}
}
