/*
 * Sends a dimension, a zoom factor and a half angle as two floats. The compact constructor checks
 * both values before any payload exists, including one that was just decoded.
 */
package tacz.aos.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ScopeViewPayload(ResourceLocation dimension, float zoom, float halfAngle) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ScopeViewPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "scope_view"));

    public ScopeViewPayload {
        // The zoom must be finite and above 0. The half angle must be finite and strictly between
        // 0 and π/2, compared in double, so 1.5 passes and 1.6 fails.
        if (!Float.isFinite(zoom) || zoom <= 0F || !Float.isFinite(halfAngle) || halfAngle <= 0F || halfAngle >= Math.PI / 2D)
            throw new IllegalArgumentException("Invalid scope projection");
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ScopeViewPayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public ScopeViewPayload decode(RegistryFriendlyByteBuf buf) {
                return new ScopeViewPayload(buf.readResourceLocation(), buf.readFloat(), buf.readFloat());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ScopeViewPayload payload) {
                buf.writeResourceLocation(payload.dimension());
                buf.writeFloat(payload.zoom());
                buf.writeFloat(payload.halfAngle());
            }
        };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
