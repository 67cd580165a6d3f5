/*
 * Carries a near-miss point in world coordinates, with a volume, from server to client for one
 * dimension. The codec writes dimension, x, y, z and volume in that order and decode reads them
 * back in the same order. Decoding goes through the compact constructor, so a malformed packet
 * fails with IllegalArgumentException.
 */
package tacz.aos.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client world-space near miss position and volume. */
public record NearMissPayload(ResourceLocation dimension, double x, double y, double z, float volume)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NearMissPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "near_miss"));

    public static final StreamCodec<RegistryFriendlyByteBuf, NearMissPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override public NearMissPayload decode(RegistryFriendlyByteBuf b) {
            return new NearMissPayload(b.readResourceLocation(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat());
        }

        @Override public void encode(RegistryFriendlyByteBuf b, NearMissPayload p) {
            b.writeResourceLocation(p.dimension); b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z); b.writeFloat(p.volume);
        }
    };

    public NearMissPayload {
        // Summing x, y and z is a single finiteness test, because any NaN or infinity makes the
        // sum non-finite. Each axis is then capped at 30,000,000 in magnitude, so 29,999,999.5
        // passes and 30,000,000.1 fails.
        if (!Double.isFinite(x + y + z) || Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) > 30_000_000.0D)
            throw new IllegalArgumentException("Invalid near miss");
        // Volume must lie between 0 and 1 inclusive, and NaN fails the isFinite test before the
        // range checks.
        if (!Float.isFinite(volume) || volume < 0.0F || volume > 1.0F) throw new IllegalArgumentException("Invalid near miss");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
