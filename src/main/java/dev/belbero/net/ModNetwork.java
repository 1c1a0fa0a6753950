/*
 * Declares three client-to-server packets that carry no data and registers a server handler for
 * each of them. The client sends a packet through sendToServer. On the server, each handler moves
 * onto the main thread with enqueueWork and checks that the sender is a ServerPlayer. It then
 * checks that the player really occupies the relevant seat or dweller before acting, so a packet
 * sent in the wrong state does nothing. Registration has to happen during
 * RegisterPayloadHandlersEvent.
 */
package dev.belbero.net;

import dev.belbero.BelbeRo;
import dev.belbero.entity.DwellerEntity;
import dev.belbero.entity.VictimSeatEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** All of the mod's network packets. */
public final class ModNetwork {

    private static final String PROTOCOL = "1";

    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() lets a connection go ahead when the other side has not registered these
        // payloads, instead of disconnecting it.
        PayloadRegistrar r = event.registrar(PROTOCOL).optional();
        r.playToServer(CallForHelp.TYPE, CallForHelp.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Acts only when the sender rides a VictimSeatEntity that holds it; any other vehicle,
            // or none, makes the packet a no-op.
            if (player.getVehicle() instanceof VictimSeatEntity seat && seat.holds(player)) {
                seat.callForHelp(player);
            }
        }));
        r.playToServer(SwitchCarry.TYPE, SwitchCarry.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Looks up the seat this player is carrying. A null result or a seat with no passenger
            // skips the switch.
            VictimSeatEntity seat = VictimSeatEntity.carrySeatOf(player);
            // Allows one switch per more than 15 seat ticks. After a switch at tick 100, a packet
            // at tick 115 is ignored (115 - 100 = 15) and one at tick 116 toggles again.
            if (seat != null && seat.getFirstPassenger() != null
                    && seat.tickCount - seat.lastSwitchTick > 15) {
                seat.lastSwitchTick = seat.tickCount;
                seat.toggleStyle();
                // The true flag puts the message on the action bar, and the key is picked from the
                // style after the toggle.
                player.displayClientMessage(Component.translatable(seat.getStyle() == VictimSeatEntity.CarryStyle.SHOULDERS
                        ? "message.belbero.carry_shoulders"
                        : "message.belbero.carry_cradle"), true);
            }
        }));
        r.playToServer(Kick.TYPE, Kick.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Only a player riding the DwellerEntity that holds them can trigger its kick.
            if (player.getVehicle() instanceof DwellerEntity d && d.holds(player)) {
                d.onKick(player);
            }
        }));
    }

    /** Client -> server: the seated player calls for help. */
    public record CallForHelp() implements CustomPacketPayload {
        public static final Type<CallForHelp> TYPE = new Type<>(BelbeRo.id("call_for_help"));
        /**
         * A unit codec writes no bytes and always decodes to this one shared instance, since the
         * packet has no fields.
         */
        public static final StreamCodec<ByteBuf, CallForHelp> CODEC = StreamCodec.unit(new CallForHelp());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client -> server: the carrier cycled shoulders/cradle. */
    public record SwitchCarry() implements CustomPacketPayload {
        public static final Type<SwitchCarry> TYPE = new Type<>(BelbeRo.id("switch_carry"));
        public static final StreamCodec<ByteBuf, SwitchCarry> CODEC = StreamCodec.unit(new SwitchCarry());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client -> server: the held player kicked against the dweller holding them. */
    public record Kick() implements CustomPacketPayload {
        public static final Type<Kick> TYPE = new Type<>(BelbeRo.id("kick"));
        public static final StreamCodec<ByteBuf, Kick> CODEC = StreamCodec.unit(new Kick());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client-side entry point; the payload has to be one of the types registered in register.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    private ModNetwork() {}
}
