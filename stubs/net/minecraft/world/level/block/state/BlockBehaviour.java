// Stand-in for Minecraft's BlockBehaviour: the overridable block behaviour, its Properties, and BlockStateBase.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    public SoundType getSoundType(BlockState state) { return properties.soundType; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return hasCollision ? state.getShape(level, pos, ctx) : Shapes.empty();
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected BlockState updateShape(BlockState state, Direction dir, BlockState other, LevelAccessor level,
            BlockPos pos, BlockPos otherPos) {
        return state;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {}
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {}
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean isRandomlyTicking;
        boolean replaceable;
        boolean isAir;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties of() { return new Properties(); }
        /**
         * Ignored here; in Minecraft it marks the block as not occluding its neighbours.
         */
        public Properties noOcclusion() { return this; }
        /**
         * Ignored here; Minecraft stores these as the block's destroy time and explosion
         * resistance.
         */
        public Properties strength(float destroy, float resistance) { return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties sound(SoundType s) { soundType = s; return this; }
        /**
         * Ignored here; Minecraft stores how pistons treat the block.
         */
        public Properties pushReaction(PushReaction r) { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }
        public boolean is(Block b) { return owner == b; }
        public boolean is(TagKey<Block> tag) { return BlockTags.contains(tag, owner); }
        public boolean isAir() { return owner.properties.isAir; }
        public boolean canBeReplaced() { return owner.properties.replaceable; }
        /**
         * Ignores the context; Minecraft also refuses replacement when the held item is this
         * block's own item.
         */
        public boolean canBeReplaced(BlockPlaceContext ctx) { return owner.properties.replaceable; }
        public boolean isRandomlyTicking() { return owner.isRandomlyTicking(asState()); }
        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }
        public SoundType getSoundType() { return owner.getSoundType(asState()); }
        /**
         * Always empty here; Minecraft returns the state's fluid, such as water in a waterlogged
         * block.
         */
        public FluidState getFluidState() { return FluidState.EMPTY; }
        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return owner.getShape(asState(), level, pos, ctx);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return owner.getCollisionShape(asState(), level, pos, ctx);
        }

        /** A box of the collision shape covers the whole face on {@code side}. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction side) {
            // One box must cover the face alone here; Minecraft tests the face of the whole shape,
            // so boxes that only together cover it count as sturdy there.
            double e = 1.0E-7;
            for (AABB b : getCollisionShape(level, pos).toAabbs()) {
                boolean x = b.minX <= e && b.maxX >= 1 - e, y = b.minY <= e && b.maxY >= 1 - e, z = b.minZ <= e && b.maxZ >= 1 - e;
                boolean ok = switch (side) {
                    case DOWN -> b.minY <= e && x && z;
                    case UP -> b.maxY >= 1 - e && x && z;
                    case NORTH -> b.minZ <= e && x && y;
                    case SOUTH -> b.maxZ >= 1 - e && x && y;
                    case WEST -> b.minX <= e && y && z;
                    case EAST -> b.maxX >= 1 - e && y && z;
                };
                if (ok) return true;
            }
            return false;
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public BlockState updateShape(Direction dir, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) {
            return owner.updateShape(asState(), dir, other, level, pos, otherPos);
        }

        public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { owner.onPlace(asState(), level, pos, old, moved); }
        public void onRemove(Level level, BlockPos pos, BlockState now, boolean moved) { owner.onRemove(asState(), level, pos, now, moved); }
        public void entityInside(Level level, BlockPos pos, Entity e) { owner.entityInside(asState(), level, pos, e); }
        public void tick(ServerLevel level, BlockPos pos, RandomSource r) { owner.tick(asState(), level, pos, r); }
        public void randomTick(ServerLevel level, BlockPos pos, RandomSource r) { owner.randomTick(asState(), level, pos, r); }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }
    }
}
