// Stand-in for NeoForge's PayloadRegistrar: keeps the codec and handler of each client-to-server payload.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** host-side: the registered client-to-server payloads by id, read by PacketDistributor. */
    public static final Map<ResourceLocation, ToServer<?>> TO_SERVER = new HashMap<>();
    /** The version is not checked: the integrated client always matches. */
    public PayloadRegistrar(String version) {
    }

    /** Whether the other side must have the payload: no matter here. */
    public PayloadRegistrar optional() {
        // Returns this same registrar unchanged; NeoForge instead returns a new registrar marked
        // optional.
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        if (TO_SERVER.putIfAbsent(type.id(), new ToServer<>(reader, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        }
        return this;
    }

    /** host-side: one registered payload. */
    public record ToServer<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }
}
