// Stand-in for Minecraft's BlockItem: places its block where used, posting NeoForge's EntityPlaceEvent.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        // The stub puts itself in BY_BLOCK when it is constructed. In Minecraft that map is filled
        // by registerBlocks when the item is registered.
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }
    @Override
    public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    /** Sets the block (if it may stand there), posts EntityPlaceEvent (cancelled: put back), uses one item. */
    public InteractionResult place(BlockPlaceContext ctx) {
        if (!ctx.canPlace()) { return InteractionResult.FAIL; }
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        BlockState state = getPlacementState(ctx);
        if (state == null) { return InteractionResult.FAIL; }
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
        BlockState against = level.getBlockState(ctx.getClickedPos().relative(ctx.getClickedFace().getOpposite()));
        if (!level.setBlock(pos, state, 11)) { return InteractionResult.FAIL; }
        Player player = ctx.getPlayer();
        if (!level.isClientSide && NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, player)).isCanceled()) {
            level.setBlock(pos, snapshot.getState(), 11);
            return InteractionResult.FAIL;
        }
        ItemStack stack = ctx.getItemInHand();
        block.setPlacedBy(level, pos, state, player, stack);
        SoundType sound = state.getSoundType();
        level.playSound(player, pos, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F,
                sound.getPitch() * 0.8F);
        if (player == null || !player.getAbilities().instabuild) { stack.shrink(1); }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext ctx) {
        BlockState state = block.getStateForPlacement(ctx);
        return state != null && canPlace(ctx, state) ? state : null;
    }

    /** It must survive there, and its shape must not cut into a living entity. */
    protected boolean canPlace(BlockPlaceContext ctx, BlockState state) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        for (AABB box : state.getCollisionShape(level, pos).move(pos.getX(), pos.getY(), pos.getZ()).toAabbs()) {
            // Only non-spectator living entities block placement here. Minecraft's isUnobstructed
            // check also counts other entities that block building.
            if (!level.getEntities((Entity) null, box, e -> e instanceof LivingEntity && !e.isSpectator()).isEmpty()) {
                return false;
            }
        }
        return state.canSurvive(level, pos);
    }
}
