// Stand-in for NeoForge: net.neoforged.neoforge.network.PacketDistributor, encodes, decodes and hands payloads to the other side.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static final Map<ServerPlayer, List<CustomPacketPayload>> SENT = Collections.synchronizedMap(new WeakHashMap<>());
    private static final List<CustomPacketPayload> SENT_TO_SERVER = Collections.synchronizedList(new ArrayList<>());
    private static volatile ServerPlayer clientPlayer;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload, true);
        for (CustomPacketPayload extra : payloads) deliver(player, extra, true);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = clientPlayer;
        if (sender == null) throw new IllegalStateException("No connection to a server");
        deliver(sender, payload, false);
        for (CustomPacketPayload extra : payloads) deliver(sender, extra, false);
    }

    /** Payloads handed to this player's client, decoded, in order. */
    public static List<CustomPacketPayload> sent(ServerPlayer player) {
        return SENT.computeIfAbsent(player, p -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Payloads the client sent to the server, decoded, in order. */
    public static List<CustomPacketPayload> sentToServer() { return SENT_TO_SERVER; }

    /** The server player that stands for the local client's connection (null: not connected). */
    public static void setClientPlayer(ServerPlayer player) { clientPlayer = player; }

    /**
     * Encodes, decodes and calls the handler at once on the calling thread; NeoForge sends over
     * the connection and by default runs handlers on the receiving side's main thread.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, CustomPacketPayload payload, boolean toClient) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id(), toClient);
        if (registration == null)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered " + (toClient ? "to the client" : "to the server"));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
        codec.encode(buffer, (T) payload);
        T decoded = codec.decode(buffer);
        if (buffer.isReadable())
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        (toClient ? sent(player) : SENT_TO_SERVER).add(decoded);
        // Only the local client's own connection reaches its handler; other players' clients are not here.
        if (toClient && player != clientPlayer) return;
        IPayloadHandler<T> handler = registration.handler();
        handler.handle(decoded, () -> player);
    }
}
