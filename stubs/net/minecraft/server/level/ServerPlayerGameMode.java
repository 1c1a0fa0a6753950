// Stand-in for Minecraft's ServerPlayerGameMode: a player's item use, block use and block breaking, as the
// packet handlers call them: the NeoForge event first (its cancellation honoured), then the vanilla action.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Runs each interaction by posting its NeoForge event before the vanilla step.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** RightClickItem, then the item's use; the hand gets its result. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Spectators and item cooldowns are not checked here, unlike Minecraft's useItem, which
        // returns PASS for both.
        PlayerInteractEvent.RightClickItem ev = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (ev.isCanceled()) {
            return ev.getCancellationResult();
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> r = stack.use(level, player, hand);
        ItemStack out = r.getObject();
        if (out != stack || out.isEmpty()) {
            player.setItemInHand(hand, out.isEmpty() ? ItemStack.EMPTY : out);
        }
        return r.getResult();
    }

    /** RightClickBlock, then the block's useWithoutItem (main hand, unless sneaking with items), then useOn. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock ev =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (ev.isCanceled()) {
            return ev.getCancellationResult();
        }
        boolean bypass = player.isSecondaryUseActive()
                && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass && hand == InteractionHand.MAIN_HAND) {
            // Calls the block's useWithoutItem directly, whereas Minecraft first offers the held
            // stack to the block's useItemOn.
            InteractionResult r = level.getBlockState(pos).useWithoutItem(level, player, hit);
            if (r.consumesAction()) {
                return r;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    /** With the client's digging folded in: LeftClickBlock, a dig speed above 0, BreakEvent, then removal. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) {
            return false;
        }
        if (!player.getAbilities().instabuild && player.getDigSpeed(state, pos) <= 0.0F) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.removeBlock(pos, false);
    }
}
