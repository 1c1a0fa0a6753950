package dev.belbero.block;

import dev.belbero.DwellerConfig;
import dev.belbero.registry.ModSounds;
import dev.belbero.util.DwellerNoise;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A little speaker that plays recorded chatter. Switched on by hand it makes
 *  a noise every second for DECOY_SECONDS, then goes quiet. The Dweller comes
 *  to look, and smashes it when it finds it. */
public class DecoySpeakerBlock extends Block {
    /** Seconds of chatter left; 0 = off. 45 is the config's upper bound. */
    public static final IntegerProperty LEFT = IntegerProperty.create("left", 0, 45);

    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 9, 12);

    public DecoySpeakerBlock() {
        super(Properties.of().strength(1.0f).noOcclusion()
                .sound(SoundType.METAL));
        registerDefaultState(this.stateDefinition.any().setValue(LEFT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(LEFT);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (state.getValue(LEFT) > 0) return InteractionResult.PASS;  // already playing
        if (!level.isClientSide) {
            level.setBlock(pos, state.setValue(LEFT, Math.min(45, DwellerConfig.DECOY_SECONDS.get())), 3);
            level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.4f, 1.8f);
            level.scheduleTick(pos, this, 1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** One second of chatter: a burst of voices and a noise the Dweller hears. */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int left = state.getValue(LEFT);
        if (left <= 0) return;
        level.playSound(null, pos, ModSounds.DECOY.get(), SoundSource.BLOCKS,
                2.0f, 0.9f + random.nextFloat() * 0.2f);
        DwellerNoise.emit(level, Vec3.atCenterOf(pos), DwellerConfig.DECOY_NOISE_RANGE.get(), null);
        level.setBlock(pos, state.setValue(LEFT, left - 1), 3);
        if (left > 1) {
            level.scheduleTick(pos, this, 20);
        }
    }

    /** Broken by the Dweller: gone without a drop, with a crunch and some smoke. */
    public static void smash(ServerLevel level, BlockPos pos) {
        level.removeBlock(pos, false);
        level.playSound(null, pos, SoundEvents.ANVIL_HIT, SoundSource.BLOCKS, 1.0f, 0.6f);
        level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5,
                8, 0.2, 0.2, 0.2, 0.02);
    }
}
