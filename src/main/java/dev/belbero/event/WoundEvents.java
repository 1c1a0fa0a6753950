package dev.belbero.event;

import dev.belbero.DwellerConfig;
import dev.belbero.registry.ModEffects;
import dev.belbero.util.Blood;
import dev.belbero.util.BloodDecals;
import dev.belbero.util.DwellerDamage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Wound effects: forced crawling, bleeding damage and blood trails, blocked healing and jumping. */
@EventBusSubscriber(modid = "belbero")
public final class WoundEvents {

    private WoundEvents() {
    }

    /**
     * Only server players are stored, keyed by UUID; entries are dropped on logout.
     */
    private static final Map<UUID, Vec3> LAST_POS = new HashMap<>();

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_POS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        // Lose a leg and you CRAWL: force the swimming pose while legless and allowed to.
        boolean legless = ModEffects.lostLegCount(player) > 0;
        // This runs on both sides before the client check, so client and server apply the same
        // pose every tick.
        if (legless
                && DwellerConfig.LEG_LOSS_CRAWLS.get()
                && !player.isPassenger()
                && !player.getAbilities().flying
                && !player.isSpectator()
                && !player.isSleeping()) {
            player.setPose(Pose.SWIMMING);
            player.setSprinting(false);
        }

        if (player.level().isClientSide || !(player instanceof ServerPlayer sp)) {
            return;
        }

        // Track movement since the last tick.
        Vec3 last = LAST_POS.put(sp.getUUID(), sp.position());
        // The threshold is a squared distance: 0.0009 is 0.03 blocks moved in one tick.
        boolean moving = last != null && last.distanceToSqr(sp.position()) > 0.0009;

        ServerLevel level = sp.serverLevel();
        boolean bleeding = ModEffects.isBleeding(sp);

        // Bleeding deals 1 damage every N seconds while health stays above the configured floor.
        if (bleeding && DwellerConfig.BLEEDING_ENABLED.get()) {
            // The interval is converted from seconds to ticks, e.g. 3 seconds gives 60.
            int period = DwellerConfig.BLEEDING_INTERVAL_SECONDS.get() * 20;
            // The check is strictly above the floor and the hit is 1, so health can end below the
            // floor. With a floor of 4, health 4.5 drops to 3.5 and then stops.
            if (sp.tickCount % period == 0
                    && sp.getHealth() > DwellerConfig.BLEEDING_MIN_HEALTH.get()) {
                sp.hurt(DwellerDamage.bledOut(level), 1.0F);
            }
        }

        // Only the wounded (bleeding or legless) drip blood.
        if (!bleeding && !legless) {
            return;
        }

        // Moving drips more often, a legless crawl most of all.
        int period = moving ? (legless ? 6 : 12) : 40;
        if (sp.tickCount % period == 0) {
            Vec3 at = sp.position().add(0.0, legless ? 0.2 : 0.9, 0.0);
            Blood.drip(level, at);
            // Leave a stain on the floor; a crawling legless player now and then splashes more.
            BloodDecals.drop(level, sp.position());
            // 24 is a multiple of 6, so a crawling legless player splashes on every fourth drip,
            // once per 24 ticks.
            if (legless && moving && sp.tickCount % 24 == 0) {
                BloodDecals.splash(level, sp.position(), 0.9, 3);
            }
        }
    }

    /** Bleeding blocks all healing when configured to. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (DwellerConfig.BLEEDING_BLOCKS_REGEN.get()
                && ModEffects.isBleeding(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // A legless body does not jump: zero the vertical jump impulse.
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        // This applies to any living entity with a lost leg, not only players; horizontal motion
        // is kept.
        if (ModEffects.lostLeg(event.getEntity()) != null) {
            Vec3 m = event.getEntity().getDeltaMovement();
            event.getEntity().setDeltaMovement(m.x, 0.0, m.z);
        }
    }

}
