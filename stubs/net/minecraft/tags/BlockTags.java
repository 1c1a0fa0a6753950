// Stand-in for Minecraft's BlockTags: the block tags the code names; Blocks puts the members on their holders.
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors");
    public static final TagKey<Block> DOORS = create("doors");
    public static final TagKey<Block> TRAPDOORS = create("trapdoors");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> IMPERMEABLE = create("impermeable");
    public static final TagKey<Block> CANDLES = create("candles");
    public static final TagKey<Block> CAMPFIRES = create("campfires");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }

    /** host-side: whether the registered block's holder is in the tag. */
    public static boolean contains(TagKey<Block> tag, Block block) {
        return BuiltInRegistries.BLOCK.getResourceKey(block).flatMap(BuiltInRegistries.BLOCK::getHolder).map(h -> h.is(tag)).orElse(false);
    }
}
