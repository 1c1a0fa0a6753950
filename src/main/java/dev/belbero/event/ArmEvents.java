package dev.belbero.event;

import dev.belbero.registry.ModEffects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Missing-arm consequences. A hand whose arm has been lost cannot interact with items, blocks or
 * entities; with the main arm gone the player also cannot attack or break blocks.
 */
@EventBusSubscriber(modid = "belbero")
public final class ArmEvents {

    /** True when the hand you'd act with is the arm currently missing. */
    public static boolean handLost(Player player, InteractionHand hand) {
        // The off hand maps to the arm opposite the main arm, so left-handed players lose the
        // correct hand.
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        return ModEffects.hasLostArm(player, arm);
    }

    private static void warn(Player player) {
        // Messages are shown only on the server, and only on every tenth tick of the player's
        // life, so repeated denials don't flood the action bar. A single denied click can show
        // nothing.
        if (!player.level().isClientSide && player.tickCount % 10 == 0) {
            player.displayClientMessage(Component.translatable("message.belbero.no_arm"), true);
        }
    }

    private static void deny(PlayerInteractEvent event) {
        // Cancel the interaction and have it report PASS.
        if (event instanceof ICancellableEvent c) {
            // Any cancellable interaction is stopped. Only the four click types below also get a
            // PASS result; any other type is just canceled.
            c.setCanceled(true);
        }
        if (event instanceof PlayerInteractEvent.RightClickItem ri) {
            ri.setCancellationResult(InteractionResult.PASS);
        } else if (event instanceof PlayerInteractEvent.RightClickBlock rb) {
            rb.setCancellationResult(InteractionResult.PASS);
        } else if (event instanceof PlayerInteractEvent.EntityInteract ei) {
            ei.setCancellationResult(InteractionResult.PASS);
        } else if (event instanceof PlayerInteractEvent.EntityInteractSpecific es) {
            es.setCancellationResult(InteractionResult.PASS);
        }
        warn(event.getEntity());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (handLost(event.getEntity(), event.getHand())) deny(event);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (handLost(event.getEntity(), event.getHand())) deny(event);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (handLost(event.getEntity(), event.getHand())) deny(event);
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (handLost(event.getEntity(), event.getHand())) deny(event);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Breaking a block is a main-hand action; with the main arm gone the player can't start it.
        if (handLost(event.getEntity(), InteractionHand.MAIN_HAND)) {
            event.setCanceled(true);
            warn(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Attacks depend on the main arm only, whichever hand holds the weapon.
        if (handLost(event.getEntity(), InteractionHand.MAIN_HAND)) {
            event.setCanceled(true);
            warn(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Belt & braces: even if a block break slips through, it proceeds at zero speed.
        if (handLost(event.getEntity(), InteractionHand.MAIN_HAND)) {
            event.setNewSpeed(0f);
        }
    }

    private ArmEvents() {}
}
