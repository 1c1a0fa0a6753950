/*
 * Drives timed ambient haunts from server level ticks. Each tick first runs any queued tasks due
 * for that level; then, at each configured check interval in the overworld, every eligible player
 * rolls for a haunt. A per-player cooldown map gates the rolls. Outdoors only the distant hoax can
 * fire; indoors a weighted pick chooses among window, knock, scratch and steps. Sound haunts queue
 * delayed playSound tasks through schedule. A knock also records the door so that a later
 * right-click on it within a minute may spawn a watcher outside, and logout clears both per-player
 * maps.
 */
package dev.belbero.event;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.registry.ModEntities;
import dev.belbero.registry.ModSounds;
import dev.belbero.util.GlassLos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Periodic haunts for players in the overworld: a dweller watching through a
 * window, knocking at a door, scratching on the outside walls, footsteps
 * circling the player, or, outdoors, a distant hoax dweller.
 */
@EventBusSubscriber(modid = "belbero")
public final class Haunts {

    /** The kinds of haunt. */
    public enum Kind {
        /** A dweller stands outside a window overlooking the player. */
        WINDOW,
        /** Knocking at an outside door; opening it may reveal a watcher. */
        KNOCK,
        /** Scratching on the outside of the walls. */
        SCRATCH,
        /** Slow footsteps circling the player unseen. */
        STEPS,
        /** The hoax: a dweller at the far edge of sight. */
        DISTANT
    }

    /**
     * A deferred action tied to one level; it runs once, on the first tick of that level whose
     * game time is at or past at.
     */
    private record Task(ServerLevel level, long at, Runnable run) {}

    /**
     * The knocked door's lower half, the direction pointing to its sky-facing side, and the game
     * time after which clicking the door no longer counts.
     */
    private record Knocked(BlockPos door, Direction outward, long expires) {}

    /**
     * Pending tasks in insertion order; they are not keyed by player, so logging out does not
     * cancel them.
     */
    private static final List<Task> TASKS = new ArrayList<>();
    /**
     * Game time before which roll skips the player; no entry means no cooldown.
     */
    private static final Map<UUID, Long> NEXT_ALLOWED = new HashMap<>();
    /**
     * At most one pending knock per player; a newer knock replaces the older entry.
     */
    private static final Map<UUID, Knocked> KNOCKED = new HashMap<>();

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // With the entry gone, a player who logs back in has no cooldown.
        NEXT_ALLOWED.remove(event.getEntity().getUUID());
        KNOCKED.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // The event also fires for client levels; only server levels are handled.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long now = level.getGameTime();

        // Deferred scheduled actions (knock volleys, followups).
        Iterator<Task> it = TASKS.iterator();
        // Tasks must not call schedule themselves, because adding to TASKS while this iterator is
        // open makes the next call to next() throw ConcurrentModificationException.
        while (it.hasNext()) {
            Task t = it.next();
            // A due task is removed before it runs, so it fires exactly once; tasks for other
            // levels wait for their own level's tick.
            if (t.level() == level && now >= t.at()) {
                it.remove();
                t.run().run();
            }
        }

        // Queued tasks above still run when haunts are disabled or blocked, so volleys already
        // started finish.
        if (!DwellerConfig.HAUNTS_ENABLED.get()
                || level.dimension() != Level.OVERWORLD
                || DwellerSpawner.blocked(level)) return;
        // Converts seconds to ticks at 20 per second; rolls happen only on exact multiples, e.g.
        // 30 s gives a roll every 600 ticks.
        long check = DwellerConfig.HAUNT_CHECK_SECONDS.get() * 20L;
        if (now % check != 0) return;
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;
        if (DwellerConfig.HAUNTS_NIGHT_ONLY.get() && !level.isNight()) return;

        for (ServerPlayer player : level.players()) {
            roll(level, player, now);
        }
    }

    private static void roll(ServerLevel level, ServerPlayer p, long now) {
        // The && binds tighter than ||, so invulnerable players are skipped only while targeting
        // creative players is off.
        if (p.isSpectator()
                || p.getAbilities().invulnerable && !DwellerConfig.TARGET_CREATIVE_PLAYERS.get()) {
            return;
        }
        Long next = NEXT_ALLOWED.get(p.getUUID());
        if (next != null && now < next) return;

        // Under open sky only the distant hoax can happen.
        if (level.canSeeSky(p.blockPosition())) {
            if (!DwellerConfig.HOAX_ENABLED.get()) return; // no outdoor haunts without hoaxes
            // The hoax cooldown is a flat double with no jitter, e.g. 5 minutes gives 1200 × 5 × 2
            // = 12000 ticks; a failed roll or spawn sets no cooldown, so the player rolls again at
            // the next check.
            if (level.random.nextDouble() < DwellerConfig.HOAX_DISTANT_CHANCE.get()
                    && distant(level, p)) {
                // Double cooldown after a hoax.
                NEXT_ALLOWED.put(p.getUUID(), now + 1200L * DwellerConfig.HAUNT_COOLDOWN_MINUTES.get() * 2L);
            }
            return;
        }

        // HAUNT_CHANCE gates indoor haunts only; outdoor rolls use the hoax chance instead.
        if (level.random.nextDouble() >= DwellerConfig.HAUNT_CHANCE.get()) return;

        // Weighted pick among the indoor kinds.
        int wWindow = DwellerConfig.WEIGHT_HAUNT_WINDOW.get();
        int wKnock = DwellerConfig.WEIGHT_HAUNT_KNOCK.get();
        int wScratch = DwellerConfig.WEIGHT_HAUNT_SCRATCH.get();
        int wSteps = DwellerConfig.WEIGHT_HAUNT_STEPS.get();
        int total = wWindow + wKnock + wScratch + wSteps;
        if (total <= 0) return; // misconfigured weights: stay quiet rather than crash

        // The weights are cumulative ranges. For example, with weights 4, 3, 2, 1 the total is 10:
        // r of 0–3 gives WINDOW, 4–6 KNOCK, 7–8 SCRATCH and 9 STEPS. DISTANT is never picked here.
        int r = level.random.nextInt(total);
        Kind kind = r < wWindow ? Kind.WINDOW
                : r < wWindow + wKnock ? Kind.KNOCK
                : r < wWindow + wKnock + wScratch ? Kind.SCRATCH
                : Kind.STEPS;

        // The cooldown starts only when the haunt actually began; a kind that found no spot leaves
        // the player eligible at the next check.
        if (trigger(level, p, kind)) {
            // Converts minutes to ticks at 1200 per minute, plus up to half again as jitter; e.g.
            // 5 minutes gives 6000 + 0..2999 ticks. Math.max keeps the nextInt bound positive when
            // cooldown is 0 or 1.
            long cooldown = DwellerConfig.HAUNT_COOLDOWN_MINUTES.get() * 1200L;
            NEXT_ALLOWED.put(p.getUUID(), now + cooldown
                    + level.random.nextInt((int) Math.max(1, cooldown / 2)));
        }
    }

    /** Forces a haunt of the given kind now. */
    public static boolean trigger(ServerLevel level, ServerPlayer p, Kind kind) {
        // Reports whether the haunt started; it neither checks nor sets NEXT_ALLOWED, so callers
        // outside roll bypass the cooldown.
        return switch (kind) {
            case WINDOW -> window(level, p);
            case KNOCK -> knock(level, p);
            case SCRATCH -> scratch(level, p);
            case STEPS -> steps(level, p);
            case DISTANT -> distant(level, p);
        };
    }

    // ---- windows --------------------------------------------------------

    private record WindowSpot(BlockPos glass, BlockPos stand) {}

    /**
     * Collects up to 24 window spots and spawns a watcher at a random one. A spot is a glass block
     * with air on both sides, roofed inside and open to the sky outside. The inside must be
     * unblocked from the player's eyes and within 8 blocks, and there must be ground 3 to 7 blocks
     * out whose eye line to the player crosses glass.
     */
    private static boolean window(ServerLevel level, ServerPlayer p) {
        // Only one dweller near the player at a time.
        if (!level.getEntitiesOfClass(DwellerEntity.class, p.getBoundingBox().inflate(48.0)).isEmpty()) return false;

        List<WindowSpot> candidates = new ArrayList<>();
        BlockPos pp = p.blockPosition();
        Vec3 eye = p.getEyePosition();
        // The box spans 15 × 6 × 15 = 1350 positions, from 2 below to 3 above the player.
        for (BlockPos g : BlockPos.betweenClosed(pp.offset(-7, -2, -7), pp.offset(7, 3, 7))) {
            if (candidates.size() >= 24) break;
            if (!GlassLos.isGlass(level.getBlockState(g))) continue;
            // betweenClosed reuses one mutable position across iterations, so the copy is needed
            // before it is stored.
            BlockPos glass = g.immutable();
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos out = glass.relative(d);
                BlockPos in = glass.relative(d.getOpposite());
                // Air on both sides: the inside under a roof, the outside open
                // to the sky, and the inside visible to the player.
                if (!level.getBlockState(out).isAir() || !level.getBlockState(in).isAir()) continue;
                if (level.canSeeSky(in) || !level.canSeeSky(out)) continue;
                // Any result other than BLOCKED is accepted here, including a view that passes
                // through other glass.
                if (GlassLos.trace(level, eye, Vec3.atCenterOf(in)) == GlassLos.Result.BLOCKED) continue;
                // Window within 8 blocks of the player's eyes.
                if (eye.distanceToSqr(Vec3.atCenterOf(in)) > 8.0 * 8.0) continue;
                // Stand outside, a few blocks back from the glass.
                for (int k = 3; k <= 7; k++) {
                    BlockPos stand = groundBelow(level, glass.relative(d, k));
                    if (stand == null) continue;
                    Vec3 watcherEye = new Vec3(stand.getX() + 0.5, stand.getY() + 2.4, stand.getZ() + 0.5);
                    // Only GLASS qualifies, so the watcher is seen through a window rather than in
                    // the open or behind walls; break keeps the nearest k that works.
                    if (GlassLos.trace(level, eye, watcherEye) == GlassLos.Result.GLASS) {
                        candidates.add(new WindowSpot(glass, stand));
                        break;
                    }
                }
            }
        }
        if (candidates.isEmpty()) return false;
        WindowSpot spot = candidates.get(level.random.nextInt(candidates.size()));
        return spawnWatcher(level, p, spot.stand(), Vec3.atCenterOf(spot.glass()));
    }

    /** First standing position at or below {@code from} (scanning down to 5 blocks). */
    private static BlockPos groundBelow(ServerLevel level, BlockPos from) {
        // Tries six heights, from the position itself down to 5 below.
        for (int dy = 0; dy <= 5; dy++) {
            BlockPos p = from.below(dy);
            if (canStand(level, p)) return p;
        }
        return null;
    }

    /** Standing room: solid floor, three clear blocks, and block light at most 7. */
    private static boolean canStand(ServerLevel level, BlockPos pos) {
        BlockPos below = pos.below();
        // Needs three air blocks for the body; only block light is checked, so skylight never
        // disqualifies a spot.
        return level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.above(2)).isAir()
                && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && level.getBrightness(LightLayer.BLOCK, pos) <= 7;
    }

    /**
     * Places a dweller centred on the block with zero yaw and pitch, and sets up its watch before
     * adding it to the level.
     */
    private static boolean spawnWatcher(ServerLevel level, ServerPlayer p, BlockPos stand, Vec3 lookAtGlass) {
        DwellerEntity dweller = ModEntities.DWELLER.get().create(level);
        // Returning false means the caller reports no haunt, so no cooldown is set.
        if (dweller == null) return false;
        dweller.moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 0.0F, 0.0F);
        dweller.finalizeSpawn(level, level.getCurrentDifficultyAt(stand), MobSpawnType.EVENT, null);
        // Watch the player through the given point.
        dweller.startWatching(p, lookAtGlass);
        level.addFreshEntity(dweller);
        return true;
    }

    // ---- doors ----------------------------------------------------------

    private static boolean knock(ServerLevel level, ServerPlayer p) {
        // Scans 21 × 6 × 21 around the player for the nearest wooden door with one side open to
        // the sky and the other roofed. d is the direction to the sky side.
        BlockPos pp = p.blockPosition();
        BlockPos bestDoor = null;
        Direction bestOut = null;
        double best = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(pp.offset(-10, -2, -10), pp.offset(10, 3, 10))) {
            BlockState s = level.getBlockState(pos);
            // Only the lower half is taken, so each door is counted once.
            if (!s.is(BlockTags.WOODEN_DOORS) || s.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) continue;
            Direction facing = s.getValue(DoorBlock.FACING);
            for (Direction d : new Direction[]{facing, facing.getOpposite()}) {
                BlockPos out = pos.relative(d);
                BlockPos in = pos.relative(d.getOpposite());
                if (!level.canSeeSky(out) || level.canSeeSky(in)) continue;
                double dist = pos.distSqr(pp);
                if (dist < best) {
                    best = dist;
                    bestDoor = pos.immutable();
                    bestOut = d;
                }
            }
        }
        if (bestDoor == null) return false;

        final BlockPos door = bestDoor;
        Vec3 at = Vec3.atCenterOf(door);
        long now = level.getGameTime();
        // A volley, not one thud — and each knock a touch different.
        for (int i = 0; i < 3; i++) {
            // Three knocks about 13 ticks apart with 0–3 ticks of jitter, e.g. now, now+13..16 and
            // now+26..29; the last is louder.
            long when = now + i * 13L + level.random.nextInt(4);
            float volume = i == 2 ? 3.0F : 2.4F;
            // The pitch is rolled when the sound plays, between 0.85 and 1.15.
            schedule(level, when, () -> level.playSound(null, at.x, at.y, at.z,
                    ModSounds.KNOCK.get(), SoundSource.HOSTILE, volume, 0.85F + level.random.nextFloat() * 0.3F));
        }
        // Remember the door for a minute in case the player opens it.
        KNOCKED.put(p.getUUID(), new Knocked(door, bestOut, now + 1200L));
        // Returns true straight away, while the knocks are still queued.
        return true;
    }

    /**
     * Any server-side right-click on either half of the knocked door counts, whatever the click
     * does to the door; expired entries are only cleared here.
     */
    @SubscribeEvent
    public static void onOpenDoor(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof ServerPlayer p)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        Knocked k = KNOCKED.get(p.getUUID());
        if (k == null) return;
        // The check is strictly greater, so a click on the expiry tick itself still counts.
        if (level.getGameTime() > k.expires()) {
            KNOCKED.remove(p.getUUID());
            return;
        }
        BlockPos pos = event.getPos();
        // A click elsewhere leaves the entry in place, so a later click on the door can still
        // count.
        if (!pos.equals(k.door()) && !pos.equals(k.door().above())) return;

        // The entry is consumed before the roll, so each knock gives a single 45% chance.
        KNOCKED.remove(p.getUUID());
        if (level.random.nextFloat() >= 0.45F) return;
        // The task runs 25 ticks later and tries stand spots from 9..12 blocks out down to 8, e.g.
        // a start of 11 tries 11, 10, 9 and 8. There is no ground search, so the floor must be at
        // the door's level. The first standable spot either spawns the watcher or, if a dweller is
        // already near, ends the task.
        schedule(level, level.getGameTime() + 25L, () -> {
            // Appear a little further out along the door's outward side.
            for (int dist = 9 + level.random.nextInt(4); dist >= 8; dist--) {
                BlockPos stand = k.door().relative(k.outward(), dist);
                if (!canStand(level, stand)) continue;
                if (!level.getEntitiesOfClass(DwellerEntity.class, p.getBoundingBox().inflate(48.0)).isEmpty())
                    return;
                spawnWatcher(level, p, stand, Vec3.atCenterOf(k.door()));
                return;
            }
        });
    }

    // ---- scratching -----------------------------------------------------

    private static boolean scratch(ServerLevel level, ServerPlayer p) {
        // Collects up to 16 glass blocks or lower door halves within 17 × 6 × 17 that have a
        // horizontal neighbour open to the sky, then plays three scratches at a random one.
        BlockPos pp = p.blockPosition();
        List<BlockPos> spots = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(pp.offset(-8, -2, -8), pp.offset(8, 3, 8))) {
            BlockState s = level.getBlockState(pos);
            boolean wall = GlassLos.isGlass(s)
                    || s.is(BlockTags.WOODEN_DOORS) && s.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER;
            // Once 16 spots are found the scan still runs to the end but adds nothing more.
            if (!wall || spots.size() >= 16) continue;
            boolean outside = false;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (level.canSeeSky(pos.relative(d))) { outside = true; break; }
            }
            if (outside) spots.add(pos.immutable());
        }
        if (spots.isEmpty()) return false;
        Vec3 at = Vec3.atCenterOf(spots.get(level.random.nextInt(spots.size())));
        long now = level.getGameTime();
        for (int i = 0; i < 3; i++) {
            // The scratches come about 22 ticks apart with 0–5 ticks of jitter.
            schedule(level, now + i * 22L + level.random.nextInt(6),
                    () -> level.playSound(null, at.x, at.y, at.z, ModSounds.SCRATCH.get(),
                            SoundSource.HOSTILE, 2.2F, 0.9F + level.random.nextFloat() * 0.2F));
        }
        return true;
    }

    // ---- footsteps circling --------------------------------------------

    private static boolean steps(ServerLevel level, ServerPlayer p) {
        // The seven points span 0.96 rad of arc on a circle of radius 9–14, e.g. about 1.6 blocks
        // apart at radius 10. The circle is fixed at the player's position and height when
        // triggered, so the steps do not follow the player. They play every 12 ticks, ending at
        // tick 72, and the method always returns true.
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        double radius = 9.0 + level.random.nextDouble() * 5.0;
        double dir = level.random.nextBoolean() ? 1.0 : -1.0;
        long now = level.getGameTime();
        List<Vec3> path = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            double a = angle + dir * i * 0.16;
            path.add(p.position().add(Math.cos(a) * radius, 0.0, Math.sin(a) * radius));
        }
        for (int i = 0; i < path.size(); i++) {
            Vec3 at = path.get(i);
            schedule(level, now + i * 12L, () -> level.playSound(null, at.x, at.y, at.z,
                    ModSounds.STEP.get(), SoundSource.HOSTILE, 1.6F, 0.85F + level.random.nextFloat() * 0.15F));
        }
        return true;
    }

    // ---- the hoax -------------------------------------------------------

    /**
     * Spawns a hoax dweller 38 to 56 blocks away on dark ground, in clear view
     * of the player.
     */
    private static boolean distant(ServerLevel level, ServerPlayer p) {
        if (!level.getEntitiesOfClass(DwellerEntity.class, p.getBoundingBox().inflate(80.0)).isEmpty()) {
            return false; // only one dweller within 80 blocks at a time
        }
        Vec3 eye = p.getEyePosition();
        // Up to 20 random spots in a ring 38–56 blocks out.
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double dist = 38.0 + level.random.nextDouble() * 18.0;
            int x = (int) Math.floor(p.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(p.getZ() + Math.sin(angle) * dist);
            if (!level.hasChunkAt(new BlockPos(x, p.getBlockY(), z))) continue; // never force-load for a hoax
            // Find ground: scan down from near the player's height.
            BlockPos stand = null;
            // Scans 21 heights from the top down, so the highest standing spot wins.
            for (int y = p.getBlockY() + 8; y >= p.getBlockY() - 12; y--) {
                if (canStand(level, new BlockPos(x, y, z))) {
                    stand = new BlockPos(x, y, z);
                    break;
                }
            }
            if (stand == null) continue;
            // This is stricter than canStand's limit of 7.
            if (level.getBrightness(LightLayer.BLOCK, stand) > 4) continue; // dark spots only
            Vec3 head = new Vec3(stand.getX() + 0.5, stand.getY() + 2.3, stand.getZ() + 0.5);
            // Unlike the window, a view through glass is rejected here.
            if (GlassLos.trace(level, eye, head) != GlassLos.Result.OPEN) continue; // needs a clear line of sight

            DwellerEntity dweller = ModEntities.DWELLER.get().create(level);
            // A failed creation ends every remaining attempt at once.
            if (dweller == null) return false;
            dweller.moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 0.0F, 0.0F);
            dweller.finalizeSpawn(level, level.getCurrentDifficultyAt(stand), MobSpawnType.EVENT, null);
            // Marked as a hoax and kept from despawning.
            dweller.setHoax(true);
            dweller.setPersistenceRequired();
            level.addFreshEntity(dweller);
            return true;
        }
        return false;
    }

    // ---- shared ----------------------------------------------------------

    private static void schedule(ServerLevel level, long at, Runnable run) {
        // There is no de-duplication; a time already past runs on that level's next tick.
        TASKS.add(new Task(level, at, run));
    }

    private Haunts() {}
}
