/*
 * Handles use on a block: the target is the cell next to the clicked face, and it must be air or
 * replaceable. On the server it asks CorpseEntity.spawnDecoy for a corpse of the using player at
 * that cell's bottom centre, turned to the player's yaw. It then takes one item unless the player
 * is in creative.
 */
package dev.belbero.item;

import dev.belbero.entity.CorpseEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Fake corpse: lays a decoy corpse of the user on the clicked face. Hit it to pick it up. */
public class FakeCorpseItem extends Item {

    public FakeCorpseItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos().relative(ctx.getClickedFace());
        BlockState there = level.getBlockState(pos);
        // Without a player there is no one to copy, so the use passes, as it does when the cell is
        // occupied.
        if (ctx.getPlayer() == null || !(there.isAir() || there.canBeReplaced())) {
            return InteractionResult.PASS;
        }
        if (level instanceof ServerLevel sl && ctx.getPlayer() instanceof ServerPlayer player) {
            // headless or one arm off, at random
            CorpseEntity.spawnDecoy(sl, player, sl.random.nextInt(3), Vec3.atBottomCenterOf(pos),
                    player.getYRot());
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) {
                ctx.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
