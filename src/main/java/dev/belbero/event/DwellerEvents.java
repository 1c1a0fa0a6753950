/*
 * Turns server-side player actions (chat, breaking and placing blocks, jumping, explosions and
 * footsteps) into noise passed to DwellerNoise.emit with a configured range, credited to the
 * acting player or to null. A per-tick handler compares each player's position with the one kept
 * in LAST_POS to decide whether they are walking. That flag then drives the footstep range and
 * self-treatment, whose tick count lives in HEAL_PROGRESS. Both maps are keyed by player UUID and
 * cleared on logout. Other handlers keep a held victim posed and turn blocked dismounts from a
 * Dweller or victim seat into struggles.
 */
package dev.belbero.event;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.VictimHolder;
import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.registry.ModEffects;
import dev.belbero.registry.ModSounds;
import dev.belbero.util.Blood;
import dev.belbero.util.DwellerNoise;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handles the player actions the Dweller can notice. All of the actual sensing goes through
 * {@link DwellerNoise#emit}.
 *
 * <p>Victim pose, self-treatment and struggling out of a hold live here too.
 */
@EventBusSubscriber(modid = "belbero")
public final class DwellerEvents {

    /** Where each player stood last tick, to tell walking from standing still. */
    private static final Map<UUID, Vec3> LAST_POS = new HashMap<>();

    /** How far through self-treatment each player is, in ticks. */
    private static final Map<UUID, Integer> HEAL_PROGRESS = new HashMap<>();

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        DwellerNoise.emit(player.serverLevel(), player.position(),
            DwellerConfig.CHAT_HEARING_RANGE.get(), player);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Only breaks by a ServerPlayer produce noise; any other player instance is ignored.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        DwellerNoise.emit(player.serverLevel(), Vec3.atCenterOf(event.getPos()),
            DwellerConfig.BLOCK_BREAK_RANGE.get(), player);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DwellerNoise.emit(player.serverLevel(), Vec3.atCenterOf(event.getPos()),
            DwellerConfig.BLOCK_PLACE_RANGE.get(), player);
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Jumping while sneaking is silent.
        if (player.isShiftKeyDown()) return;
        DwellerNoise.emit(player.serverLevel(), player.position(),
            DwellerConfig.JUMP_RANGE.get(), player);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Start event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Attribute the noise to the player who caused the explosion, if any.
        ServerPlayer source = event.getExplosion().getIndirectSourceEntity() instanceof ServerPlayer p ? p : null;
        // With no player behind the explosion, the source is null and the noise is emitted without
        // a player attached.
        DwellerNoise.emit(level, event.getExplosion().center(),
            DwellerConfig.EXPLOSION_RANGE.get(), source);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping both entries means a returning player starts with no stored position, so their
        // first tick counts as not walking, and with no treatment progress.
        LAST_POS.remove(event.getEntity().getUUID());
        HEAL_PROGRESS.remove(event.getEntity().getUUID());
    }

    /** Keeps a held victim in the pose its holder asks for. */
    @SubscribeEvent
    public static void onVictimPose(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Riding a VictimHolder is not enough; the holder must also report that it holds this very
        // player.
        if (player.getVehicle() instanceof VictimHolder holder && holder.holds(player)) {
            player.setPose(holder.getVictimPose());
        }
    }

    /** Footstep noise depending on how the player moves, then self-treatment. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Movement tracking and treatment run only on the server, for ServerPlayer instances.
        if (event.getEntity().level().isClientSide || !(event.getEntity() instanceof ServerPlayer player)) return;
        // put returns the previous position; on the first tick it is null and moved is treated as
        // 0.
        Vec3 last = LAST_POS.put(player.getUUID(), player.position());
        // Squared horizontal distance only, so rising or falling in place does not count as
        // moving.
        double moved = last == null ? 0D
            : (player.getX() - last.x) * (player.getX() - last.x) + (player.getZ() - last.z) * (player.getZ() - last.z);
        // The threshold is squared: 0.02 blocks per tick. Moving 0.03 along x gives 0.0009, which
        // counts as walking.
        boolean walking = moved > 0.0004;

        // Footsteps sound every 8th tick while the player walks on the ground unmounted. Sneaking
        // is checked before sprinting, so a sneaking sprinter uses the sneak range.
        if (walking && player.tickCount % 8 == 0 && player.onGround() && !player.isPassenger()) {
            int range = player.isShiftKeyDown() ? DwellerConfig.SNEAK_RANGE.get()
                : player.isSprinting() ? DwellerConfig.SPRINT_RANGE.get()
                : DwellerConfig.WALK_RANGE.get();
            DwellerNoise.emit(player.serverLevel(), player.position(), range, player);
        }

        // Treatment runs every tick whether or not a footstep was emitted, using the same walking
        // flag.
        tickSelfHeal(player, walking);
    }

    /** A wounded player can treat themselves by sneaking in place with empty hands. */
    private static void tickSelfHeal(ServerPlayer player, boolean walking) {
        UUID id = player.getUUID();
        boolean bleeding = ModEffects.isWounded(player);
        // Sneaking, not moving, not mounted, both hands empty, and fewer than two lost arms.
        boolean eligible = bleeding
            && DwellerConfig.SELF_HEAL_ENABLED.get()
            && ModEffects.lostArmCount(player) < 2
            && player.isShiftKeyDown()
            && !walking
            && !player.isPassenger()
            && player.getMainHandItem().isEmpty()
            && player.getOffhandItem().isEmpty();
        // When not eligible, progress decays: 5 becomes 3, then 1. A value of 2 or less removes
        // the entry, so the map holds only players with progress left.
        if (!eligible) {
            // Interrupted treatment loses progress two ticks at a time.
            HEAL_PROGRESS.computeIfPresent(id, (k, v) -> v <= 2 ? null : v - 2);
            return;
        }
        // merge stores 1 for a player with no entry and otherwise adds one, returning the new
        // count.
        int progress = HEAL_PROGRESS.merge(id, 1, Integer::sum);
        // Converted to ticks at 20 per second; 10 seconds needs 200 ticks.
        int needed = DwellerConfig.SELF_HEAL_SECONDS.get() * 20;
        // The test against 1 fires on the first tick of treatment and then once per interval. A
        // 3-second interval (60 ticks) fires at progress 1, 61, 121 and so on.
        if (DwellerConfig.SELF_HEAL_MAKES_NOISE.get()
                && progress % (DwellerConfig.SELF_HEAL_NOISE_INTERVAL_SECONDS.get() * 20) == 1) {
            // Whimpering makes noise on a fixed interval.
            player.serverLevel().playSound(null, player.blockPosition(),
                ModSounds.WHIMPER.get(), SoundSource.PLAYERS, 1.0F, 0.9F);
            Blood.drip(player.serverLevel(), player.position().add(0, 0.9, 0));
            DwellerNoise.emit(player.serverLevel(), player.position(),
                DwellerConfig.SELF_HEAL_NOISE_RANGE.get(), player);
        }
        // Shows percent every 10 ticks using integer division: progress 50 of 200 shows 25.
        if (progress % 10 == 0) {
            player.displayClientMessage(Component.translatable("message.belbero.treating", progress * 100 / needed), true);
        }
        // Removing the entry before healing makes any further treatment start again from zero.
        // Each completed treatment calls healStep once.
        if (progress >= needed) {
            HEAL_PROGRESS.remove(id);
            ModEffects.healStep(player);
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.5F, 1.6F);
            player.displayClientMessage(Component.translatable("message.belbero.healed_self"), true);
        }
    }

    /** A held player can't simply dismount; unless allowed, the attempt counts as a struggle. */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Only dismounts are handled, and only on the server.
        if (!event.isDismounting() || event.getLevel().isClientSide) return;
        if (!(event.getEntityMounting() instanceof ServerPlayer player)) return;
        // Dweller and seat follow the same rule: an allowed dismount goes ahead, while any other
        // is cancelled, keeping the player mounted, and reported as a struggle.
        if (event.getEntityBeingMounted() instanceof DwellerEntity dweller) {
            if (dweller.canBeDismounted(player)) return;
            event.setCanceled(true);
            dweller.onStruggle(player);
        } else if (event.getEntityBeingMounted() instanceof VictimSeatEntity seat) {
            if (seat.canBeDismounted(player)) return;
            event.setCanceled(true);
            seat.onStruggle(player);
        }
    }

    private DwellerEvents() {}
}
