/*
 * Places a one-pixel floor decal for a single step, with FACING storing the walking direction and
 * FOOT choosing which print is drawn. It uses BloodBlock's shared helpers. canSurvive asks for a
 * sturdy top face on the block below, and updateShape drops to air when that block changes and
 * fails the check. Each random tick removes it with the tracks fade chance.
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

/** One of the Dweller's footprints, turned the way it walked. FOOT 1 = left.
 *  Lies on a sturdy floor and fades on random ticks. */
public class FootprintBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Only two values, 0 and 1; the default state uses 0.
     */
    public static final IntegerProperty FOOT = IntegerProperty.create("foot", 0, 1);

    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    public FootprintBlock() {
        // Replaceable with no collision, so it can be built over and never blocks movement;
        // DESTROY makes a piston break it rather than push it.
        super(Properties.of().instabreak().noCollission().noOcclusion().replaceable()
                .randomTicks().pushReaction(PushReaction.DESTROY));
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(FOOT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, FOOT);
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
        // Only a change below can remove it, matching the floor-only survival check.
        return dir == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, dir, other, level, pos, otherPos);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Removal chance per random tick comes from TRACKS_FADE_CHANCE; 0 means prints never fade.
        BloodBlock.fade(level, pos, random, DwellerConfig.TRACKS_FADE_CHANCE.get());
    }
}
