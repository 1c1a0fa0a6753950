/*
 * Runs a spawn check on the server every configured interval in the overworld, and in the Nether
 * if enabled. Each check may place a Dweller in a dark spot around an underground player, within
 * per-dimension and per-area caps. Two UUID-keyed maps gate this: FED_AT holds a cooldown start
 * set by noteFed, and ANNOUNCED holds a future tick set after signs are scattered. Once that tick
 * is reached, it replaces the chance roll. Both maps are cleared on logout. spawnNear is a
 * separate path that skips darkness, chance, sign and cooldown checks and spawns a persistent
 * Dweller.
 */
package dev.belbero.event;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.registry.ModEntities;
import dev.belbero.util.DifficultyScaling;
import dev.belbero.util.DwellerSettings;
import dev.belbero.util.Signs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Occasionally spawns a Dweller in the dark near a player who is underground.
 */
@EventBusSubscriber(modid = "belbero")
public final class DwellerSpawner {

    /** Game time at which a Dweller was last fed near each player. */
    private static final Map<UUID, Long> FED_AT = new HashMap<>();
    /** Players with a spawn already announced by signs, mapped to the tick it is meant to occur. */
    private static final Map<UUID, Long> ANNOUNCED = new HashMap<>();

    /** Starts the spawn cooldown for every player within 128 blocks of a fed Dweller. */
    public static void noteFed(ServerLevel level, DwellerEntity dweller) {
        // One shared timestamp is written for each nearby player, measured in game time so the
        // cooldown survives across checks.
        long now = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            // Compares squared distance against 128 squared, a 128-block radius, covering only
            // players in this level.
            if (player.distanceToSqr(dweller) < 128.0 * 128.0) FED_AT.put(player.getUUID(), now);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        FED_AT.remove(event.getEntity().getUUID());
        ANNOUNCED.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // blocked covers both the world-wide setting and the list of disabled dimensions.
        if (!DwellerConfig.SPAWNING_ENABLED.get() || DwellerSpawner.blocked(level)) return;

        // Check period in ticks; 30 seconds gives 600, so the check runs when game time is a
        // multiple of 600.
        long interval = DwellerConfig.SPAWN_CHECK_SECONDS.get() * 20L;
        if (level.getGameTime() % interval != 0) return;

        boolean overworld = level.dimension() == Level.OVERWORLD;
        boolean nether = level.dimension() == Level.NETHER && DwellerConfig.SPAWN_IN_NETHER.get();
        if (!overworld && !nether) return;
        if (level.getDifficulty() == Difficulty.PEACEFUL) return;

        // Counted once per check and raised after each spawn, so the per-dimension cap also holds
        // within a single pass over players.
        int total = level.getEntities(ModEntities.DWELLER.get(), dweller -> true).size();
        for (ServerPlayer player : level.players()) {
            if (total >= DwellerConfig.MAX_PER_DIMENSION.get()) return;
            if (trySpawnNear(level, player)) total++;
        }
    }

    /**
     * Spawns a persistent Dweller 24 to 40 blocks from {@code player}, on solid ground near their
     * height, ignoring the usual spawn conditions.
     */
    public static boolean spawnNear(ServerLevel level, ServerPlayer player) {
        // Up to 40 random points on a ring 24 to 40 blocks from the player.
        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2D;
            double dist = 24D + level.random.nextDouble() * 16D;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            // Points in unloaded chunks are skipped rather than forcing them to load.
            if (!level.hasChunkAt(new BlockPos(x, player.getBlockY(), z))) continue;
            BlockPos spot = null;
            // Scans top-down from 6 above to 10 below the player's block height. It takes the
            // first spot with a sturdy top face beneath and room for the Dweller's box. Light is
            // not checked here.
            for (int y = player.getBlockY() + 6; y >= player.getBlockY() - 10; y--) {
                BlockPos candidate = new BlockPos(x, y, z);
                BlockPos below = candidate.below();
                if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) continue;
                if (level.noCollision(ModEntities.DWELLER.get().getDimensions().makeBoundingBox(x + 0.5, y, z + 0.5))) {
                    spot = candidate;
                    break;
                }
            }
            if (spot == null) continue;
            DwellerEntity dweller = ModEntities.DWELLER.get().create(level);
            // A failed create ends the attempt at once instead of trying another point.
            if (dweller == null) return false;
            dweller.moveTo(x + 0.5, spot.getY(), z + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
            dweller.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.COMMAND, null);
            dweller.setPersistenceRequired(); // Do not despawn.
            level.addFreshEntity(dweller);
            return true;
        }
        return false;
    }

    /** Turned off for the whole world, or only in this dimension. */
    public static boolean blocked(ServerLevel level) {
        // A world-wide disable blocks every dimension; otherwise the dimension id, in
        // namespace:path form, is looked up in the configured list.
        if (!DwellerSettings.isEnabled(level)) return true;
        String id = level.dimension().location().toString();
        return DwellerConfig.DISABLED_DIMENSIONS.get().contains(id);
    }

    private static boolean trySpawnNear(ServerLevel level, ServerPlayer player) {
        // Spectators, invulnerable players (unless allowed), players above the max height and
        // players with sky above them are never spawn targets.
        if (player.isSpectator()) return false;
        // Invulnerable (creative) players are skipped unless configured otherwise.
        if (player.getAbilities().invulnerable && !DwellerConfig.TARGET_CREATIVE_PLAYERS.get()) return false;
        if (player.getY() > DwellerConfig.SPAWN_MAX_Y.get()) return false; // It hunts in caves, not on mountains.
        if (level.canSeeSky(player.blockPosition())) return false;

        // After signs have been scattered, the spawn is held back until the announced tick.
        Long announced = ANNOUNCED.get(player.getUUID());
        // An announced spawn skips the chance roll and sign scattering once its tick arrives, but
        // still faces the cooldown and area cap below.
        if (announced != null) {
            if (level.getGameTime() < announced) return false;
            ANNOUNCED.remove(player.getUUID());
        } else {
            // The configured chance is multiplied by the difficulty spawn factor. For example,
            // 0.05 times 1.5 gives 0.075, and the roll must fall below that.
            if (level.random.nextDouble() >= DwellerConfig.SPAWN_CHANCE.get() * DifficultyScaling.of(level).spawn()) return false;
            if (DwellerConfig.SIGNS_ENABLED.get() && DwellerConfig.SIGNS_BEFORE_SPAWN.get()
                    && level.random.nextDouble() < DwellerConfig.SIGNS_BEFORE_SPAWN_CHANCE.get()) {
                Signs.scatterClaws(level, player.blockPosition(), 18,
                    DwellerConfig.SIGNS_CLAW_COUNT.get(), true);
                Signs.scatterDriedBlood(level, player.blockPosition(), 16,
                    DwellerConfig.SIGNS_BLOOD_COUNT.get());
                int delay = DwellerConfig.SIGNS_DELAY_SECONDS.get() * 20;
                // Signs are placed now and the spawn is scheduled for delay/2 plus a random part
                // of delay. With 30 seconds (600 ticks), that lands 300 to 899 ticks ahead. The
                // max(1, ...) keeps nextInt's bound positive when delay is zero.
                ANNOUNCED.put(player.getUUID(), level.getGameTime() + delay / 2 + level.random.nextInt(Math.max(1, delay)));
                return false;
            }
        }

        Long fed = FED_AT.get(player.getUUID());
        // Cooldown in ticks after a feeding; 300 seconds blocks spawns for 6000 ticks.
        if (fed != null && level.getGameTime() - fed < DwellerConfig.SPAWN_COOLDOWN_SECONDS.get() * 20L) return false;

        AABB around = player.getBoundingBox().inflate(100.0);
        // The area is the player's box grown by 100 blocks each way, a cube rather than a sphere.
        if (level.getEntitiesOfClass(DwellerEntity.class, around).size() >= DwellerConfig.MAX_PER_PLAYER_AREA.get()) return false;

        // Try a handful of times rather than giving up the whole check over one bad spot.
        int minRange = DwellerConfig.MIN_SPAWN_DISTANCE.get();
        // Forces the maximum at least one above the minimum, so the ring has a positive width.
        int maxRange = Math.max(minRange + 1, DwellerConfig.MAX_SPAWN_DISTANCE.get());
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2D;
            double dist = minRange + level.random.nextDouble() * (maxRange - minRange);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            BlockPos spot = findSpot(level, x, player.getBlockY(), z);
            if (spot == null) continue;

            DwellerEntity dweller = ModEntities.DWELLER.get().create(level);
            if (dweller == null) return false;
            dweller.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
            // Spawned as an EVENT and not marked persistent, unlike spawnNear.
            dweller.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
            if (DwellerConfig.HOAX_ENABLED.get() && level.random.nextDouble() < DwellerConfig.HOAX_CAVE_CHANCE.get()) {
                dweller.setHoax(true);
            }
            level.addFreshEntity(dweller);
            return true;
        }
        return false;
    }

    /** A standing spot in the dark near {@code aroundY}, or null. */
    private static BlockPos findSpot(ServerLevel level, int x, int aroundY, int z) {
        // Scans from up to 8 above to 10 below the given height, kept 4 blocks under the build top
        // and 2 above the build bottom.
        int top = Math.min(level.getMaxBuildHeight() - 4, aroundY + 8);
        int bottom = Math.max(level.getMinBuildHeight() + 2, aroundY - 10);
        for (int y = top; y >= bottom; y--) {
            BlockPos candidate = new BlockPos(x, y, z);
            BlockPos below = candidate.below();
            if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) continue;
            if (!level.noCollision(ModEntities.DWELLER.get().getDimensions().makeBoundingBox(x + 0.5, y, z + 0.5))) continue;
            // No sky light, and block light no brighter than the configured maximum.
            if (level.getBrightness(LightLayer.SKY, candidate) > 0) continue;
            if (level.getBrightness(LightLayer.BLOCK, candidate) > DwellerConfig.SPAWN_MAX_BLOCK_LIGHT.get()) continue;
            // The highest qualifying spot wins, since the scan runs downward.
            return candidate;
        }
        return null;
    }

    private DwellerSpawner() {}
}
