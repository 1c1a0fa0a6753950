// Stand-in for NeoForge's PacketDistributor: a payload sent to the server goes through its codec and handler at once.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** host-side: the server player of the connected client: by default the one the integrated client is bound to. */
    public static Supplier<ServerPlayer> clientPlayer =
            () -> Minecraft.getInstance() == null ? null : Minecraft.getInstance().serverPlayer;

    private PacketDistributor() {}

    /**
     * Unlike NeoForge, which writes the payloads to the client's connection and returns, this stub
     * runs each payload's server handler on the calling thread before it returns.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = clientPlayer.get();
        if (player == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": no client is connected");
        }
        receive(player, payload);
        for (CustomPacketPayload p : payloads) {
            receive(player, p);
        }
    }

    /** The server side: decode what the client encoded and hand it to the registered handler. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void receive(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.ToServer<T> reg = (PayloadRegistrar.ToServer<T>) PayloadRegistrar.TO_SERVER.get(payload.type().id());
        if (reg == null) {
            throw new IllegalStateException("Unknown payload " + payload.type().id());
        }
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = reg.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        codec.encode(buf, (T) payload);
        T received = codec.decode(buf);
        buf.release();
        reg.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                player.getServer().execute(() -> {
                    try {
                        task.run();
                        done.complete(null);
                    } catch (RuntimeException e) {
                        done.completeExceptionally(e);
                        throw e;
                    }
                });
                return done;
            }
        });
    }
}
