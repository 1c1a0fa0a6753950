package dev.belbero.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * The world's own settings: the on/off switch of {@code /dweller enable|disable},
 * the session preset of {@code /dweller preset}, and every player's tallies.
 * Kept in the overworld's saved data, so they survive a restart.
 */
@EventBusSubscriber(modid = "belbero")
public final class DwellerSettings extends SavedData {

    public enum Stat { GRABBED, ESCAPED, KILLED, MAIMED, HUNG, RESCUED, SLAIN }

    /** One player's tallies. */
    public static class Stats {
        /** The player's name when last counted, for {@code /dweller top}. */
        public String name = "";
        private final int[] counts = new int[Stat.values().length];

        public Stats() {}

        public int get(Stat stat) {
            return counts[stat.ordinal()];
        }
    }

    private boolean enabled = true;
    private String preset = "";
    private final Map<UUID, Stats> stats = new HashMap<>();

    public static DwellerSettings get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DwellerSettings::new, DwellerSettings::load, null),
                "belbero_settings");
    }

    /** Whether the Dweller is switched on in this world; always true off the server. */
    public static boolean isEnabled(Level level) {
        return !(level instanceof ServerLevel sl) || get(sl.getServer()).enabled();
    }

    public static void count(ServerPlayer player, Stat stat) {
        DwellerSettings s = get(player.serverLevel().getServer());
        Stats st = s.stats.computeIfAbsent(player.getUUID(), u -> new Stats());
        st.name = player.getGameProfile().getName();
        st.counts[stat.ordinal()]++;
        s.setDirty();
    }

    /** A new server puts its own stored preset (or none) in force. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        DifficultyScaling.setOverride(get(event.getServer()).preset);
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean on) {
        enabled = on;
        setDirty();
    }

    /** The session preset ("" = none, the config's preset applies). */
    public void setPreset(String name) {
        preset = name == null ? "" : name;
        DifficultyScaling.setOverride(preset);
        setDirty();
    }

    public Map<UUID, Stats> stats() {
        return stats;
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("disabled", !enabled);
        tag.putString("preset", preset);
        CompoundTag all = new CompoundTag();
        for (Map.Entry<UUID, Stats> e : stats.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.putString("name", e.getValue().name);
            for (Stat s : Stat.values()) one.putInt(s.name().toLowerCase(Locale.ROOT), e.getValue().get(s));
            all.put(e.getKey().toString(), one);
        }
        tag.put("stats", all);
        return tag;
    }

    static DwellerSettings load(CompoundTag tag, HolderLookup.Provider registries) {
        DwellerSettings d = new DwellerSettings();
        d.enabled = !tag.getBoolean("disabled");
        d.preset = tag.getString("preset");
        CompoundTag all = tag.getCompound("stats");
        for (String key : all.getAllKeys()) {
            CompoundTag one = all.getCompound(key);
            Stats st = new Stats();
            st.name = one.getString("name");
            for (Stat s : Stat.values()) st.counts[s.ordinal()] = one.getInt(s.name().toLowerCase(Locale.ROOT));
            d.stats.put(UUID.fromString(key), st);
        }
        return d;
    }
}
