/*
 * Server-side handling of player-to-player rescue: right-clicking another player either helps them
 * out of a hanging VictimSeatEntity or, when sneaking with an empty hand, seats a legless friend
 * on a new carry seat tied to the helper. Carriers then have block clicks, item use and attacks
 * cancelled until the seat no longer names them as carrier. A victim held in a seat is freed on
 * logout. A periodic tick keeps carriers slowed. The class keeps no state of its own; all carry
 * and hang state lives on the seat entity, queried through isCarrier, getCarrier, getVictim and
 * holds.
 */
package dev.belbero.event;

import dev.belbero.DwellerConfig;
import dev.belbero.entity.VictimSeatEntity;
import dev.belbero.item.BandageItem;
import dev.belbero.item.ProstheticArmItem;
import dev.belbero.item.ProstheticLegItem;
import dev.belbero.registry.ModEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SwordItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Friend rescue: helping hanging players down and carrying crawling friends. */
@EventBusSubscriber(modid = "belbero")
public final class RescueEvents {

    private RescueEvents() {
    }

    /**
     * Help a hanging friend down, or carry a crawling friend.
     */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // The pattern binding also limits the handler to server players; any other interacting
        // entity is ignored.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof ServerPlayer helper)) {
            return;
        }
        // Only another player can be rescued; clicking yourself or a non-player does nothing here.
        if (!(event.getTarget() instanceof ServerPlayer target) || target == helper) {
            return;
        }

        ItemStack held = event.getItemStack();
        // Bandages and prosthetics handle their own interaction.
        if (held.getItem() instanceof BandageItem
                || held.getItem() instanceof ProstheticArmItem
                || held.getItem() instanceof ProstheticLegItem) {
            // Returning without cancelling lets the item's own entity interaction run, such as
            // BandageItem.interactLivingEntity treating the target.
            return;
        }

        // 1) They're hanging -> help them down, with a bonus for a fitting tool.
        if (target.getVehicle() instanceof VictimSeatEntity seat && seat.holds(target)) {
            // Only hanging seat kinds accept help; a victim in any other kind of seat is left
            // alone.
            if (seat.getKind().isHanging()) {
                // toolBonus is evaluated first, so a fitting tool loses durability and plays its
                // sound before the help is applied.
                seat.help(helper, toolBonus(helper, held, seat));
                event.setCancellationResult(InteractionResult.SUCCESS);
                // Cancelling stops the same click from also reaching the held item or other
                // handlers.
                event.setCanceled(true);
            }
            // Returning here keeps a seated victim from being carried, which would give them a
            // second vehicle.
            return;  // already in a seat: no friend carry
        }

        // 2) Carry a crawling friend (sneaking, empty hand).
        if (DwellerConfig.FRIEND_CARRY_ENABLED.get()
                && helper.isShiftKeyDown()
                && held.isEmpty()
                && !target.isPassenger()
                && !helper.isPassenger()
                && helper.getPassengers().isEmpty()
                && canBeCarried(target)) {
            // Every precondition above is rechecked by the click itself; carry does not repeat
            // them.
            carry(helper, target);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    // A carrier's hands are full: cancel block interaction, item use and attacks.

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The same carrier test guards all four handlers, so a carrier can still right-click
        // players through onInteract but nothing else.
        if (VictimSeatEntity.isCarrier(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (VictimSeatEntity.isCarrier(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (VictimSeatEntity.isCarrier(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (VictimSeatEntity.isCarrier(event.getEntity())) event.setCanceled(true);
    }

    /** Help multiplier for the held tool, depending on rope or chain; a used tool takes 1 durability. */
    private static float toolBonus(ServerPlayer helper, ItemStack held, VictimSeatEntity seat) {
        // A disabled config or an empty hand yields a neutral 1.0 with no durability cost and no
        // sound.
        if (!DwellerConfig.TOOLS_HELP.get() || held.isEmpty()) return 1.0F;
        boolean rope = seat.isRope();
        float bonus;
        Item item = held.getItem();
        // Each tool has a rope and a chain multiplier: shears give 3.0 on rope but 0.5 on chain,
        // while a pickaxe gives 0.9 on rope and 2.5 on chain. Any other item returns 1.0 before
        // any damage or sound.
        if (item instanceof ShearsItem) bonus = rope ? 3.0F : 0.5F;
        else if (item instanceof SwordItem) bonus = rope ? 2.2F : 0.8F;
        else if (item instanceof AxeItem) bonus = rope ? 1.8F : 1.6F;
        else if (item instanceof PickaxeItem) bonus = rope ? 0.9F : 2.5F;
        else return 1.0F;

        // Creative doesn't burn durability.
        if (!helper.getAbilities().instabuild) {
            // held is compared by identity with the offhand stack to pick the slot to damage;
            // anything else is charged to the main hand.
            held.hurtAndBreak(1, helper, held == helper.getOffhandItem() ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
        }
        // A null player argument sends the sound to everyone nearby, the helper included; rope
        // plays a shear sound, chain an anvil hit at higher pitch.
        helper.level().playSound(null, helper.blockPosition(),
                rope ? SoundEvents.SHEEP_SHEAR : SoundEvents.ANVIL_HIT, SoundSource.PLAYERS,
                0.7F, rope ? 1.1F : 1.6F);
        return bonus;
    }

    /** Only someone who has lost a leg can be carried. */
    public static boolean canBeCarried(ServerPlayer target) {
        // Any positive count qualifies, so a single lost leg is enough.
        return ModEffects.lostLegCount(target) > 0;
    }

    /** Seats the target on a carry seat attached to the carrier. */
    public static void carry(ServerPlayer carrier, ServerPlayer target) {
        ServerLevel level = carrier.serverLevel();
        VictimSeatEntity seat = VictimSeatEntity.carried(level, carrier);
        // The seat is spawned before mounting so the target has a live vehicle to ride.
        level.addFreshEntity(seat);
        // Forced riding skips the vehicle's normal passenger checks; if mounting still fails the
        // new seat is discarded so no empty seat is left behind.
        if (!target.startRiding(seat, true)) {
            seat.discard();
            return;
        }
        carrier.displayClientMessage(Component.translatable(
                "message.belbero.carrying", target.getDisplayName()), true);
        target.displayClientMessage(Component.translatable(
                "message.belbero.carried", carrier.getDisplayName()), true);
        if (DwellerConfig.FRIEND_CARRY_SLOWS.get()) {
            carrier.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, false));
        }
    }

    // A victim who logs out while held in a seat is freed from it.
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only a player the seat actually holds is freed; a player merely riding a seat that does
        // not hold them is left as is.
        if (event.getEntity() instanceof ServerPlayer p
                && p.getVehicle() instanceof VictimSeatEntity seat && seat.holds(p)) {
            seat.free(null);
        }
    }

    // While carrying someone the carrier stays slowed (cheap refresh every 20 ticks).
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide) return;
        // With 20 ticks per second this runs about once a second per player, and only when
        // carrying slows.
        if (!DwellerConfig.FRIEND_CARRY_SLOWS.get() || event.getEntity().tickCount % 20 != 0) return;
        // The search box is the player's bounding box grown by 2 blocks in each direction, so only
        // seats near the carrier are found.
        for (VictimSeatEntity seat : event.getEntity().level().getEntitiesOfClass(VictimSeatEntity.class,
                event.getEntity().getBoundingBox().inflate(2.0))) {
            // All three checks must pass: a CARRIED seat, this player as its carrier, and a victim
            // still on it; once the victim is gone the last 40-tick effect simply runs out.
            if (seat.getKind() == VictimSeatEntity.Kind.CARRIED
                    && seat.getCarrier() == event.getEntity()
                    && seat.getVictim() != null) {
                event.getEntity().addEffect(new MobEffectInstance(
                        MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, false));
            }
        }
    }
}
