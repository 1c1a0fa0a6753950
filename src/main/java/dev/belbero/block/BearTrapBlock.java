/*
 * Defines a floor trap block whose one boolean state, ARMED, switches both its shape and whether
 * it reacts. On the server, a living entity inside an armed trap springs it: the state flips to
 * unarmed, two sounds play, and the victim is either trapped through DwellerEntity.trap with
 * config values or, when the config allows, hurt and slowed. Sneak-using the block toggles the
 * state, placement always starts armed, and the block turns to air once the block below no longer
 * offers a sturdy top face.
 */
package dev.belbero.block;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.DwellerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** An iron bear trap: step on it and the jaws shut. The Dweller gets trapped
 *  (stunned and damaged per config); other victims, if the config allows,
 *  take 4 damage and slowness. Shift + use to arm/disarm. */
public class BearTrapBlock extends Block {
    public static final BooleanProperty ARMED = BooleanProperty.create("armed");

    /**
     * Block.box works in sixteenths of a block: armed, the trap is a flat plate 14 wide, 3 high
     * and 14 long.
     */
    private static final VoxelShape OPEN =
            Block.box(1, 0, 1, 15, 3, 15);
    /**
     * Sprung, the shape narrows to 6 wide but rises to 9 high over the same 14-long span.
     */
    private static final VoxelShape SHUT =
            Block.box(5, 0, 1, 11, 9, 15);  // jaws clamp up over the foot

    public BearTrapBlock() {
        // noCollission lets entities walk into the block's space, which entityInside needs in
        // order to fire; PushReaction.DESTROY breaks the trap instead of letting a piston move it.
        super(Properties.of().strength(1.5f).noCollission().noOcclusion()
                .pushReaction(PushReaction.DESTROY)
                .sound(SoundType.CHAIN));
        registerDefaultState(this.stateDefinition.any().setValue(ARMED, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(ARMED);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(ARMED) ? OPEN : SHUT;
    }

    /** Needs a sturdy floor under it, and pops off when that floor goes away. */
    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState other,
                                  LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only a change from below is checked, so mining the floor under the trap replaces it with
        // air.
        return dir == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, dir, other, level, pos, otherPos);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(ARMED, true);
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Client calls are ignored, and an unarmed trap does nothing, so one arming catches at
        // most one victim.
        if (level.isClientSide || !state.getValue(ARMED)) return;
        if (!(entity instanceof LivingEntity living) || !living.isAlive()) return;
        // crouching players step over unharmed
        if (living instanceof Player p && (p.isSpectator() || p.isCreative() || p.isShiftKeyDown())) return;
        // Any sneaking mob, and anything under 0.3 blocks tall, also passes unharmed.
        if (living.isShiftKeyDown() || living.getBbHeight() < 0.3f) return;

        // Flag 3 notifies neighbours and sends the change to clients; disarming before any harm
        // means a victim that stays inside is not hit again on the next tick.
        level.setBlock(pos, state.setValue(ARMED, false), 3);
        level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 1.4f, 0.6f);
        level.playSound(null, pos, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 1.2f, 0.7f);
        if (living instanceof DwellerEntity dweller) {
            // The config gives seconds, turned into ticks at 20 per second; for example, 3 seconds
            // becomes 60 ticks.
            dweller.trap(DwellerConfig.TRAP_STUN_SECONDS.get() * 20,
                         DwellerConfig.TRAP_DAMAGE.get().floatValue());
        } else if (DwellerConfig.TRAP_HURTS_PLAYERS.get()) {
            // This branch covers every living victim other than the Dweller: a fixed 4 damage,
            // then amplifier 2 (Slowness III) for 100 ticks, which is 5 seconds.
            living.hurt(level.damageSources().generic(), 4f);
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Without sneaking the interaction passes, so the normal use handling continues.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        boolean arm = !state.getValue(ARMED);
        if (!level.isClientSide) {
            level.setBlock(pos, state.setValue(ARMED, arm), 3);
            level.playSound(null, pos, arm ? SoundEvents.IRON_TRAPDOOR_OPEN
                    : SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.8f, 1.2f);
            player.displayClientMessage(Component.translatable(arm
                    ? "message.belbero.trap_armed"
                    : "message.belbero.trap_disarmed"), true);
        }
        // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
