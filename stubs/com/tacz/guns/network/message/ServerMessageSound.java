// Stand-in for the guns mod: com.tacz.guns.network.message.ServerMessageSound, members the mod calls only.
package com.tacz.guns.network.message;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Tells a client to play a gun sound of the given entity. */
public record ServerMessageSound(int entityId, ResourceLocation gunId, ResourceLocation gunDisplayId, String soundName,
        float volume, float pitch, int distance) implements CustomPacketPayload {
    public static final Type<ServerMessageSound> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tacz", "server_message_sound"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessageSound> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ServerMessageSound decode(RegistryFriendlyByteBuf buf) {
            return new ServerMessageSound(buf.readVarInt(), buf.readResourceLocation(), buf.readResourceLocation(),
                    buf.readUtf(), buf.readFloat(), buf.readFloat(), buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ServerMessageSound message) {
            buf.writeVarInt(message.entityId).writeResourceLocation(message.gunId).writeResourceLocation(message.gunDisplayId)
                    .writeUtf(message.soundName).writeFloat(message.volume).writeFloat(message.pitch).writeVarInt(message.distance);
        }
    };

    @Override
    public Type<ServerMessageSound> type() {
        return TYPE;
    }
}
