// Stand-in for Minecraft's Blocks: the vanilla blocks the code, the config defaults and the tests name, with their tags.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.CANDLES;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HANGING;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.LEVEL;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT;

public class Blocks {
    private static final VoxelShape TORCH_SHAPE = Block.box(6, 0, 6, 10, 10, 10);
    public static final Block AIR = reg("air", new Simple(Properties.of().noCollission().air().replaceable(), s -> Shapes.empty(), null));
    public static final Block STONE = reg("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    /**
     * No axis property here, unlike Minecraft's log, which records the direction it was placed
     * along.
     */
    public static final Block OAK_LOG = reg("oak_log", new Block(Properties.of().strength(2.0F).sound(SoundType.WOOD)), BlockTags.LOGS);
    /**
     * No distance or persistent properties and no random ticks here, so these leaves never decay,
     * unlike Minecraft's.
     */
    public static final Block OAK_LEAVES = reg("oak_leaves", new Block(Properties.of().strength(0.2F).noOcclusion().sound(SoundType.GRASS)), BlockTags.LEAVES);
    public static final Block GLASS = reg("glass", new Block(glass()), BlockTags.IMPERMEABLE);
    /**
     * One fixed post shape; Minecraft's pane has side properties that extend its shape toward
     * connected neighbours.
     */
    public static final Block GLASS_PANE = reg("glass_pane", new Simple(glass(), s -> Block.box(7, 0, 7, 9, 16, 9), null));
    public static final Block NETHER_WART_BLOCK = reg("nether_wart_block", new Block(Properties.of().strength(1.0F)));
    public static final Block TORCH = reg("torch", new Simple(torch(14), s -> TORCH_SHAPE, s -> Direction.DOWN));
    public static final Block WALL_TORCH = reg("wall_torch", wallTorch(14));
    public static final Block SOUL_TORCH = reg("soul_torch", new Simple(torch(10), s -> TORCH_SHAPE, s -> Direction.DOWN));
    public static final Block SOUL_WALL_TORCH = reg("soul_wall_torch", wallTorch(10));
    public static final Block LANTERN = reg("lantern", lantern(15));
    public static final Block SOUL_LANTERN = reg("soul_lantern", lantern(10));
    public static final Block CAMPFIRE = reg("campfire", campfire(15), BlockTags.CAMPFIRES);
    public static final Block SOUL_CAMPFIRE = reg("soul_campfire", campfire(10), BlockTags.CAMPFIRES);
    public static final Block CANDLE = reg("candle", new Simple(Properties.of().strength(0.1F).noOcclusion().sound(SoundType.CANDLE)
            .lightLevel(s -> s.getValue(LIT) ? 3 * s.getValue(CANDLES) : 0), s -> Block.box(7, 0, 7, 9, 6, 9), s -> Direction.DOWN,
            LIT, false, CANDLES, 1), BlockTags.CANDLES);
    public static final Block OAK_DOOR = reg("oak_door", door(BlockSetType.OAK), BlockTags.WOODEN_DOORS, BlockTags.DOORS);
    public static final Block IRON_DOOR = reg("iron_door", door(BlockSetType.IRON), BlockTags.DOORS);
    /**
     * A fixed bottom slab with no facing, half or open properties, unlike Minecraft's trapdoor,
     * which can be placed high or opened.
     */
    public static final Block OAK_TRAPDOOR = reg("oak_trapdoor", new Simple(Properties.of().strength(3.0F).noOcclusion()
            .sound(SoundType.WOOD), s -> Block.box(0, 0, 0, 16, 3, 16), null), BlockTags.TRAPDOORS);
    public static final Block LIGHT = reg("light", new Simple(Properties.of().noCollission().replaceable().strength(-1.0F)
            .lightLevel(s -> s.getValue(LEVEL)), s -> Shapes.empty(), null, LEVEL, 15));

    @SafeVarargs
    private static Block reg(String id, Block block, TagKey<Block>... tags) {
        Holder.Reference<Block> h = Registry.registerForHolder(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
        for (TagKey<Block> t : tags) h.tags.add(t.location());
        return block;
    }

    private static Properties glass() {
        return Properties.of().strength(0.3F).noOcclusion().sound(SoundType.GLASS);
    }

    private static Properties torch(int light) {
        return Properties.of().noCollission().instabreak().sound(SoundType.WOOD).lightLevel(s -> light);
    }

    private static Block wallTorch(int light) {
        return new Simple(torch(light), s -> Block.box(5.5, 3, 5.5, 10.5, 13, 10.5),
                s -> s.getValue(HORIZONTAL_FACING).getOpposite(), HORIZONTAL_FACING, Direction.NORTH);
    }

    /**
     * Only the lantern body box; Minecraft's lantern shape also includes its top, and that block
     * has a waterlogged property.
     */
    private static Block lantern(int light) {
        return new Simple(Properties.of().strength(3.5F).noOcclusion().sound(SoundType.LANTERN).lightLevel(s -> light),
                s -> s.getValue(HANGING) ? Block.box(5, 1, 5, 11, 8, 11) : Block.box(5, 0, 5, 11, 7, 11),
                s -> s.getValue(HANGING) ? Direction.UP : Direction.DOWN, HANGING, false);
    }

    private static Block campfire(int light) {
        return new Simple(Properties.of().strength(2.0F).noOcclusion().sound(SoundType.WOOD).lightLevel(s -> s.getValue(LIT) ? light : 0),
                s -> Block.box(0, 0, 0, 16, 7, 16), null, LIT, true, HORIZONTAL_FACING, Direction.NORTH);
    }

    private static Block door(BlockSetType type) {
        return new DoorBlock(type, Properties.of().strength(type.canOpenByHand() ? 3.0F : 5.0F).noOcclusion());
    }

    /** A block with a shape, the side it hangs on (null = none; it goes when that neighbour is not sturdy) and properties. */
    private static final class Simple extends Block {
        private static Object[] pending;
        private final Function<BlockState, VoxelShape> shape;
        private final Function<BlockState, Direction> support;

        Simple(Properties p, Function<BlockState, VoxelShape> shape, Function<BlockState, Direction> support, Object... props) {
            super(stash(p, props));
            this.shape = shape;
            this.support = support;
            BlockState s = defaultBlockState();
            for (int i = 0; i < props.length; i += 2) s = with(s, (Property<?>) props[i], props[i + 1]);
            registerDefaultState(s);
        }

        private static Properties stash(Properties p, Object[] props) {
            pending = props;
            return p;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static BlockState with(BlockState s, Property p, Object v) {
            return s.setValue(p, (Comparable) v);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            for (int i = 0; i < pending.length; i += 2) b.add((Property<?>) pending[i]);
        }

        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return shape.apply(s);
        }

        @Override
        protected boolean canSurvive(BlockState s, LevelReader level, BlockPos pos) {
            if (support == null) return true;
            BlockPos n = pos.relative(support.apply(s));
            // Needs the whole face sturdy; Minecraft's torches, candles and lanterns only need
            // support at the centre of that face, so more supports fail here.
            return level.getBlockState(n).isFaceSturdy(level, n, support.apply(s).getOpposite());
        }

        @Override
        protected BlockState updateShape(BlockState s, Direction d, BlockState o, LevelAccessor level, BlockPos pos, BlockPos op) {
            return support != null && d == support.apply(s) && !canSurvive(s, level, pos) ? AIR.defaultBlockState() : s;
        }
    }
}
