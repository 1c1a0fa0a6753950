/*
 * Defines a thin bone post whose placement and removal keep the Wards position registry in step
 * with the world. onPlace registers the position and onRemove unregisters it, and both do so only
 * on a server level.
 */
package dev.belbero.block;

import dev.belbero.util.Wards;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A bone totem. While it stands the Dweller keeps out of WARD_RADIUS around
 *  it and attacks nobody inside; the positions live in {@link Wards}. */
public class WardTotemBlock extends Block {
    private static final VoxelShape SHAPE = Block.box(5, 0, 5, 11, 16, 11);

    public WardTotemBlock() {
        super(Properties.of().strength(2.0f).noOcclusion()
                .sound(SoundType.BONE_BLOCK));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // Skipped when the old state was already this block, so the position is not added a second
        // time; client levels never register.
        if (!oldState.is(this) && level instanceof ServerLevel sl) {
            Wards.add(sl, pos);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Unregisters only when the new state is a different block, so an update that keeps the
        // totem keeps its ward.
        if (!newState.is(this) && level instanceof ServerLevel sl) {
            Wards.remove(sl, pos);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
