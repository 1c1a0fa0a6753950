// Stand-in for Minecraft's Level: blocks in a map (air when absent), entities in a list, plain light, time and ticks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private static final BlockState AIR = Blocks.AIR.defaultBlockState(); // registers the vanilla blocks early

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>(); // y of the non-air blocks per (x, z)
    private final Map<BlockPos, Integer> emitters = new HashMap<>();
    private final TreeMap<Long, Integer> sections = new TreeMap<>(); // non-air blocks per 16^3 section
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private long tickSeq;
    protected long gameTime;
    protected long dayTime;
    private Difficulty difficulty = Difficulty.NORMAL;
    /** host-side: the sounds played (after PlayLevelSoundEvent) and particles added or sent here, in order. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SentParticle> particles = new ArrayList<>();

    /** host-side: {@code except} is the player the sound was not sent to. */
    public record PlayedSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {
    }

    public record SentParticle(ParticleOptions options, double x, double y, double z, int count) {
    }

    private record ScheduledTick(BlockPos pos, Block block, long time, long seq) {
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    /** host-side shape of the constructor. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    public GameRules getGameRules() { return gameRules; }
    @Nullable @Override public MinecraftServer getServer() { return null; }

    public abstract RegistryAccess registryAccess();

    public abstract DamageSources damageSources();

    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    /** host-side: game time +1, day time +1 while the daylight cycle runs. */
    public void tickTime() {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    /** Only the overworld has nights. */
    public boolean isNight() {
        // Night here is a fixed day-time window in the overworld. Minecraft's isNight reads the
        // sky darkening, which rain and the dimension type also affect.
        long t = Math.floorMod(dayTime, 24000L);
        return dimension == OVERWORLD && t >= 13000 && t < 23000;
    }

    @Override public Difficulty getDifficulty() { return difficulty; }
    /** host-side: NORMAL until set. */
    public void setDifficulty(Difficulty d) { difficulty = d; }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The stub builds this from the difficulty alone. Minecraft's version also weighs day
        // time, moon phase and how long the chunk has been inhabited.
        return new DifficultyInstance(getDifficulty());
    }

    // ---- blocks, light, sky

    @Override public int getMinBuildHeight() { return dimension == OVERWORLD ? -64 : 0; }
    @Override public int getMaxBuildHeight() { return dimension == OVERWORLD ? 320 : 256; }
    /**
     * Only the build height is checked; there are no chunks that could be unloaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** Stores it, onRemove/onPlace, then unless UPDATE_KNOWN_SHAPE the neighbours' updateShape (air = destroyed). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (isOutsideBuildHeight(pos) || old == state) return false;
        pos = pos.immutable();
        store(pos, old, state);
        old.onRemove(this, pos, state, false);
        state.onPlace(this, pos, old, false);
        // Neither neighborChanged calls nor client updates happen here. Of the flags, only
        // UPDATE_KNOWN_SHAPE and UPDATE_SUPPRESS_DROPS have any effect.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) != 0 || recursionLeft <= 0) return true;
        for (Direction d : Direction.values()) {
            BlockPos np = pos.relative(d);
            BlockState ns = getBlockState(np);
            BlockState updated = ns.isAir() ? ns : ns.updateShape(d.getOpposite(), getBlockState(pos), this, np, pos);
            if (updated == ns) continue;
            if (updated.isAir()) destroyBlock(np, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
            else setBlock(np, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft - 1);
        }
        return true;
    }

    private void store(BlockPos pos, BlockState old, BlockState state) {
        long col = BlockPos.asLong(pos.getX(), 0, pos.getZ());
        long sec = BlockPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
        if (!old.isAir()) {
            TreeSet<Integer> ys = columns.get(col);
            ys.remove(pos.getY());
            if (ys.isEmpty()) columns.remove(col);
            sections.merge(sec, -1, (a, b) -> a + b == 0 ? null : a + b);
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
            columns.computeIfAbsent(col, k -> new TreeSet<>()).add(pos.getY());
            sections.merge(sec, 1, Integer::sum);
        }
        if (state.getLightEmission() > 0) emitters.put(pos, state.getLightEmission());
        else emitters.remove(pos);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean moving) {
        // The stub always sets air with UPDATE_ALL. Minecraft puts back the block of the fluid
        // left there, so a waterlogged block leaves water, and adds the moving flag.
        return setBlock(pos, AIR, Block.UPDATE_ALL);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null, 512);
    }

    /** Removes the block; with {@code drop} its own item drops (there are no loot tables). */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.popResource(this, pos, new ItemStack(state.getBlock()));
        // Air always replaces the block and no break effect is played. Minecraft leaves the
        // fluid's block behind and plays the break particles and sound.
        return setBlock(pos, AIR, Block.UPDATE_ALL, recursionLeft);
    }

    /** Sky: 15 with nothing but air above, else 0. Block: the brightest emission less the distance. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Any non-air block above, even glass, gives 0, since sky light does not spread here as it
        // does in Minecraft's light engine.
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int best = 0;
        // Blocks between the emitter and the spot do not dim the light, unlike Minecraft.
        for (Map.Entry<BlockPos, Integer> e : emitters.entrySet()) best = Math.max(best, e.getValue() - e.getKey().distManhattan(pos));
        return Math.min(best, 15);
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        TreeSet<Integer> ys = columns.get(BlockPos.asLong(pos.getX(), 0, pos.getZ()));
        return ys == null || ys.higher(pos.getY()) == null;
    }

    // ---- block ticks

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        for (ScheduledTick t : scheduledTicks) if (t.block() == block && t.pos().equals(pos)) return;
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay, tickSeq++));
    }

    /** host-side: due scheduled ticks (block still there), then randomTickSpeed random spots per non-empty 16^3 section. */
    public void tickBlocks() {
        if (!(this instanceof ServerLevel level)) return;
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(t -> t.time() <= gameTime && due.add(t));
        due.sort(Comparator.comparingLong(ScheduledTick::time).thenComparingLong(ScheduledTick::seq));
        for (ScheduledTick t : due) {
            BlockState s = getBlockState(t.pos());
            if (s.is(t.block())) s.tick(level, t.pos(), random);
        }
        int speed = gameRules.getInt(GameRules.RULE_RANDOMTICKING);
        for (long sec : new ArrayList<>(sections.keySet())) {
            BlockPos b = BlockPos.of(sec);
            for (int i = 0; i < speed; i++) {
                BlockPos p = new BlockPos((b.getX() << 4) + random.nextInt(16), (b.getY() << 4) + random.nextInt(16),
                        (b.getZ() << 4) + random.nextInt(16));
                BlockState s = getBlockState(p);
                if (s.isRandomlyTicking()) s.randomTick(level, p, random);
            }
        }
    }

    /** host-side: entityInside of every block the entity's box touches (the game's checkInsideBlocks). */
    public void entityInsideBlocks(Entity entity) {
        AABB b = entity.getBoundingBox().deflate(1.0E-7);
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(b.minX, b.minY, b.minZ), BlockPos.containing(b.maxX, b.maxY, b.maxZ))) {
            if (entity.isRemoved()) return;
            BlockState s = getBlockState(p);
            if (!s.isAir()) s.entityInside(this, p, entity);
        }
    }

    // ---- entities

    /** host-side: the live entity list (ServerLevel.tick ticks it and drops the removed ones). */
    public List<Entity> entities() {
        return entities;
    }

    public boolean addFreshEntity(Entity entity) {
        // No EntityJoinLevelEvent is posted, unlike NeoForge. A repeat is found by identity rather
        // than by UUID.
        return !entity.isRemoved() && !entities.contains(entity) && entities.add(entity);
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public List<? extends Player> players() {
        return getEntities(EntityTypeTest.forClass(Player.class), null, p -> true);
    }

    /** The nearest player that is not a spectator, within {@code max} (negative = any distance). */
    @Nullable
    public Player getNearestPlayer(Entity from, double max) {
        Player best = null;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if (!p.isSpectator() && (max < 0 || d < max * max) && (best == null || d < best.distanceToSqr(from))) best = p;
        }
        return best;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntities(EntityTypeTest.forClass(Entity.class), box, e -> e != except && filter.test(e));
    }

    /** Entities of the type (not removed) whose box meets {@code box} (null = anywhere, host-side) and that pass the filter. */
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, @Nullable AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            T t = e.isRemoved() || box != null && !e.getBoundingBox().intersects(box) ? null : test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
        return getEntities(EntityTypeTest.forClass(clazz), box, e -> true);
    }

    // ---- sounds, particles, explosions

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playSound(except, x, y, z, BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, volume, pitch);
    }

    /** Posts PlayLevelSoundEvent.AtPosition; unless cancelled, records the (possibly changed) sound. */
    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
        PlayLevelSoundEvent.AtPosition ev = NeoForge.EVENT_BUS.post(
                new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), sound, source, volume, pitch));
        if (ev.isCanceled() || ev.getSound() == null) return;
        sounds.add(new PlayedSound(except, x, y, z, ev.getSound().value(), ev.getSource(), ev.getNewVolume(), ev.getNewPitch()));
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        // The speed is dropped and the count is always 1. In Minecraft the base Level.addParticle
        // does nothing on the server.
        particles.add(new SentParticle(options, x, y, z, 1));
    }

    /** Posts ExplosionEvent.Start; unless cancelled, the bang is played (blocks and entities are left alone). */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // The interaction mode is ignored and no ExplosionEvent.Detonate is posted, unlike
        // Minecraft with NeoForge.
        Explosion e = new Explosion(this, source, x, y, z, radius);
        if (!NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, e)).isCanceled()) {
            playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F, 0.7F + (random.nextFloat() - random.nextFloat()) * 0.14F);
        }
        return e;
    }
}
