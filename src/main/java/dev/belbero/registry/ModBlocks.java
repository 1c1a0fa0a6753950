/*
 * Declares the mod's seven blocks in a deferred register under the belbero namespace, each built
 * by its block class's no-argument constructor. The holders stay empty until BLOCKS is attached to
 * the mod event bus and the block registry fires. Calling get() earlier throws, which is why
 * ModItems reads them only inside its suppliers.
 */
package dev.belbero.registry;

import dev.belbero.block.BearTrapBlock;
import dev.belbero.block.BloodBlock;
import dev.belbero.block.ClawMarksBlock;
import dev.belbero.block.DecoySpeakerBlock;
import dev.belbero.block.FootprintBlock;
import dev.belbero.block.SaltLineBlock;
import dev.belbero.block.WardTotemBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    /**
     * Every holder below goes through this register, so its registry names become belbero:blood,
     * belbero:claw_marks and so on.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "belbero");

    public static final DeferredHolder<Block, Block> BLOOD =
            BLOCKS.register("blood", BloodBlock::new);

    public static final DeferredHolder<Block, Block> CLAW_MARKS =
            BLOCKS.register("claw_marks", ClawMarksBlock::new);

    public static final DeferredHolder<Block, Block> SALT_LINE =
            BLOCKS.register("salt_line", SaltLineBlock::new);

    public static final DeferredHolder<Block, Block> BEAR_TRAP =
            BLOCKS.register("bear_trap", BearTrapBlock::new);

    public static final DeferredHolder<Block, Block> DECOY_SPEAKER =
            BLOCKS.register("decoy_speaker", DecoySpeakerBlock::new);

    public static final DeferredHolder<Block, Block> WARD_TOTEM =
            BLOCKS.register("ward_totem", WardTotemBlock::new);

    public static final DeferredHolder<Block, Block> FOOTPRINT =
            BLOCKS.register("footprint", FootprintBlock::new);

    private ModBlocks() {}
}
