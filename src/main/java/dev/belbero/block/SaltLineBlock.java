/*
 * Defines the block a salt line is made of: a flat one-pixel shape with no collision, so players
 * walk through it. isSalt is a type test any caller can run on a block state. canSurvive and
 * updateShape reuse BloodBlock's floor rule, so the line pops off when the block under it loses
 * its sturdy top. Unlike the other floor marks it is not set to random ticks and has no fade step.
 */
package dev.belbero.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A line of salt poured on the floor (see SaltItem). Nothing to players,
 *  but the Dweller will not path across it and recoils when it steps on it. */
public class SaltLineBlock extends Block {
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    public SaltLineBlock() {
        // No randomTicks and no replaceable flag here, unlike the decals, so a salt line stays
        // until broken or until its floor goes.
        super(Properties.of().instabreak().noCollission().noOcclusion()
                .pushReaction(PushReaction.DESTROY)
                .sound(SoundType.SAND));
    }

    public static boolean isSalt(BlockState state) {
        // The instanceof test also counts any subclass of SaltLineBlock as salt.
        return state.getBlock() instanceof SaltLineBlock;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return BloodBlock.onFloor(level, pos);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState other,
                                  LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only an update from below is checked; when it fails the line becomes air.
        return dir == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, dir, other, level, pos, otherPos);
    }
}
