/*
 * Lays a salt line on the cell above the clicked block, whichever face was clicked. The cell must
 * be air or replaceable, and the salt state's canSurvive must find a sturdy top face on the
 * clicked block. When both hold, the server sets the block, plays a sand sound and spends one
 * item.
 */
package dev.belbero.item;

import dev.belbero.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Salt: poured on a block, it lays a line of salt on top of it. */
public class SaltItem extends Item {

    public SaltItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // Always the cell above, so clicking the side of a block still salts its top.
        BlockPos pos = ctx.getClickedPos().above();
        BlockState there = level.getBlockState(pos);
        BlockState salt = ModBlocks.SALT_LINE.get().defaultBlockState();
        if (!(there.isAir() || there.canBeReplaced()) || !salt.canSurvive(level, pos)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            level.setBlock(pos, salt, 3);
            level.playSound(null, pos, SoundEvents.SAND_PLACE, SoundSource.BLOCKS, 0.8F, 1.4F);
            Player player = ctx.getPlayer();
            // With no player, for example on a use that has no player, one item is still spent.
            if (player == null || !player.getAbilities().instabuild) {
                ctx.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
