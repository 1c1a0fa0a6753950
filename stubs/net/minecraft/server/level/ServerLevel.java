// Stand-in for Minecraft's ServerLevel: a server's dimension, empty until something sets blocks; ticks its
// time, blocks and entities, and keeps its saved data under <game dir>/world/<dimension>/data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

/**
 * Ticks time, blocks and non-player entities and keeps saved data; it does far less than
 * Minecraft's ServerLevel, which also runs chunk loading, world generation, weather and entity
 * storage.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final DamageSources damageSources;

    /** host-side shape: the real one takes the level storage, generator and spawners. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getServerDirectory().resolve("world")
                .resolve(dimension.location().getPath()).resolve("data"), server.registryAccess());
        this.damageSources = new DamageSources(server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public DamageSources damageSources() {
        return damageSources;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** One tick: time, scheduled and random block ticks, then every entity but the players (the server ticks those). */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        tickBlocks();
        for (Entity e : new ArrayList<>(entities())) {
            if (!e.isRemoved() && !(e instanceof ServerPlayer)) {
                e.tick();
            }
        }
        entities().removeIf(Entity::isRemoved);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) {
                out.add(p);
            }
        }
        return out;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities()) {
            if (e.getUUID().equals(id) && !e.isRemoved()) {
                return e;
            }
        }
        return null;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            T t = e.isRemoved() ? null : test.tryCast(e);
            if (t != null && filter.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** Records the particles (in {@code particles}). */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticle(options, x, y, z, count));
        // Records the particles instead of sending them and counts every live player in the level,
        // whereas Minecraft's sends to and counts only players within range of the spot.
        return players().size();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
