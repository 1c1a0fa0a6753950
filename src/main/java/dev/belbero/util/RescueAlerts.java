package dev.belbero.util;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.DwellerEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

/**
 * The rescue alert: while the Dweller drags / feeds a victim everyone nearby
 * gets an action-bar arrow toward it plus a red boss bar. Server-side.
 */
public final class RescueAlerts {
    /** Eight-way arrow glyphs; the Dweller's bearing relative to the player picks one. */
    private static final String[] ARROWS = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};

    /**
     * One bar per Dweller UUID. An entry stays until end() is called for that Dweller, even when
     * no player is attached to it.
     */
    private static final Map<UUID, ServerBossEvent> BARS = new HashMap<>();

    /**
     * Refreshes the boss bar and every nearby player's bearing arrow.
     * {@code feeding} picks the feeding warning over the carry warning.
     */
    public static void update(DwellerEntity dweller, ServerPlayer victim,
                              int secondsLeft, int totalSeconds, boolean feeding) {
        if (!DwellerConfig.ALERT_ENABLED.get()) return;
        if (dweller.level().isClientSide) return;

        ServerBossEvent bar = BARS.computeIfAbsent(dweller.getUUID(),
                uuid -> new ServerBossEvent(Component.empty(),
                        BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS));
        bar.setName(Component.translatable(
                feeding ? "message.belbero.alert_feeding"
                        : "message.belbero.alert_carry",
                victim.getDisplayName(),
                Math.max(0, secondsLeft)));
        // The fraction of time left, clamped to 0..1. For example, 15 of 60 seconds gives 0.25.
        // The max(1, …) keeps a zero total from dividing by zero, and a negative secondsLeft
        // clamps to 0.
        bar.setProgress(Mth.clamp((float) secondsLeft / Math.max(1, totalSeconds), 0.0f, 1.0f));
        bar.setDarkenScreen(false);

        double range = DwellerConfig.ALERT_RANGE.get();
        // The client-side return above is what lets this cast hold.
        for (ServerPlayer p : ((ServerLevel) dweller.level()).players()) {
            boolean in = p != victim && !p.isSpectator() && p.distanceTo(dweller) <= range;
            // The victim, spectators and anyone out of range are removed on every call. Leaving
            // range, or turning the boss-bar flag off, drops the bar.
            if (in && DwellerConfig.ALERT_BOSS_BAR.get()) bar.addPlayer(p); else bar.removePlayer(p);
            if (!in) continue;

            // Minecraft yaws: facing south is 0, west is 90, so the bearing to
            // the target is atan2(-dx, dz).
            double dx = dweller.getX() - p.getX();
            double dz = dweller.getZ() - p.getZ();
            float toTarget = (float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
            float rel = Mth.wrapDegrees(toTarget - p.getYRot());
            // rel is in -180..180, so rel/45 rounds to -4..4, and floorMod folds that into 0..7.
            // For example, rel -90 gives -2, which becomes 6 (←). rel 100 rounds to 2 (→).
            int idx = Math.floorMod(Math.round(rel / 45.0f), 8);
            // The distance shown is horizontal only, rounded to whole blocks. Height is ignored.
            p.displayClientMessage(Component.translatable("message.belbero.alert_arrow",
                    ARROWS[idx], Math.round(Math.sqrt(dx * dx + dz * dz))), true);
        }
    }

    /** Clears the alert for this Dweller. */
    public static void end(DwellerEntity dweller) {
        ServerBossEvent bar = BARS.remove(dweller.getUUID());
        if (bar != null) bar.removeAllPlayers();
    }

    private RescueAlerts() {}
}
