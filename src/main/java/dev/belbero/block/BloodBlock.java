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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A thin splatter of blood on the floor. Variants 0-3 are fresh, 4-7 dried.
 *  No collision, can be built (or bled) over, dries up on random ticks. */
public class BloodBlock extends Block {
    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, 7);

    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    public BloodBlock() {
        super(Properties.of().instabreak().noCollission().noOcclusion().replaceable()
                .randomTicks().pushReaction(PushReaction.DESTROY));
        registerDefaultState(this.stateDefinition.any().setValue(VARIANT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(VARIANT);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    /** Needs a sturdy floor under it, and pops off when that floor goes away. */
    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return onFloor(level, pos);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState other,
                                  LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        return dir == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, dir, other, level, pos, otherPos);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        fade(level, pos, random, DwellerConfig.BLOOD_DECAL_FADE_CHANCE.get());
    }

    /** True when the block under {@code pos} has a sturdy top face (shared by the floor marks). */
    static boolean onFloor(LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    /** Removes the mark at {@code pos} with the given chance (0 = never). */
    static void fade(ServerLevel level, BlockPos pos, RandomSource random, double chance) {
        if (random.nextDouble() < chance) {
            level.removeBlock(pos, false);
        }
    }
}
