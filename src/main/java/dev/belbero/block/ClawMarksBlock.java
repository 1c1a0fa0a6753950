/*
 * Defines a thin wall decal whose state holds a horizontal facing and one of six mark drawings.
 * getShape turns FACING into a one-pixel slab against the wall side of the block. canSurvive looks
 * at the neighbour opposite FACING for a sturdy face, and updateShape turns the block to air when
 * that neighbour changes and the check fails. Random ticks hand removal to BloodBlock.fade with
 * the signs fade chance, so wall marks decay by the same rule as the floor marks.
 */
package dev.belbero.block;

import dev.belbero.DwellerConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Marks raked into the face of a wall: FACING points away from the wall,
 *  MARK picks the drawing (slashes, hand prints, the sigil). They go with the
 *  wall and fade on random ticks. */
public class ClawMarksBlock extends Block {
    /**
     * The vanilla horizontal facing property has only the four compass values, so getShape and
     * canSurvive never see UP or DOWN.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final IntegerProperty MARK = IntegerProperty.create("mark", 0, 5);

    /**
     * Each slab lies on the side touching the wall: facing north means the wall is to the south,
     * so the slab sits at z 15 to 16.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(0, 0, 15, 16, 16, 16);
    private static final VoxelShape SOUTH_SHAPE = Block.box(0, 0, 0, 16, 16, 1);
    private static final VoxelShape WEST_SHAPE = Block.box(15, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST_SHAPE = Block.box(0, 0, 0, 1, 16, 16);

    public ClawMarksBlock() {
        super(Properties.of().instabreak().noCollission().noOcclusion().replaceable()
                .randomTicks().pushReaction(PushReaction.DESTROY));
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(MARK, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, MARK);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            // This branch covers NORTH, the only value left once the other three horizontal ones
            // are matched.
            default -> NORTH_SHAPE;
        };
    }

    /** Needs the wall behind it to be sturdy on the side it faces. */
    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // For FACING east the wall is the block to the west, and its east face, the one pointing
        // back at the mark, must be sturdy.
        BlockPos wall = pos.relative(facing.getOpposite());
        return level.getBlockState(wall).isFaceSturdy(level, wall, facing);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState other,
                                  LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only an update from the wall side can knock the mark off; changes on any other side fall
        // through to the default handling.
        return dir == state.getValue(FACING).getOpposite() && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, dir, other, level, pos, otherPos);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each random tick removes the block with probability SIGNS_FADE_CHANCE; a chance of 0
        // keeps marks forever.
        BloodBlock.fade(level, pos, random, DwellerConfig.SIGNS_FADE_CHANCE.get());
    }
}
