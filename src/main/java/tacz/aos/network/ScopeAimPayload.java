/*
 * Carries a client's scope aim ray to the server: a dimension, an eye position, a direction and a
 * distance. ScopeNetworking hands it to ScopeAim.receive, and only when the sender is a
 * ServerPlayer.
 */
package tacz.aos.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Client -> server scope aim ray. */
public record ScopeAimPayload(ResourceLocation dimension, Vec3 eye, Vec3 direction, double distance)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ScopeAimPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "scope_aim"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScopeAimPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ScopeAimPayload decode(RegistryFriendlyByteBuf b) {
                    // Reads fields in the order encode writes them: dimension, eye, direction,
                    // distance, with each Vec3 taking three doubles. Changing one side without the
                    // other misaligns every later field.
                    return new ScopeAimPayload(b.readResourceLocation(), b.readVec3(), b.readVec3(), b.readDouble());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf b, ScopeAimPayload p) {
                    b.writeResourceLocation(p.dimension);
                    b.writeVec3(p.eye);
                    b.writeVec3(p.direction);
                    b.writeDouble(p.distance);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
