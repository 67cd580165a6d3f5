package tacz.aos.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client world-space origin, volume and pitch of a shot heard from far away. */
public record DistantGunshotPayload(ResourceLocation dimension, double x, double y, double z, float volume, float pitch)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DistantGunshotPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "distant_gunshot"));

    /**
     * Wire order is dimension, x, y, z, volume, pitch. Decode must read in exactly the order
     * encode writes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DistantGunshotPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override public DistantGunshotPayload decode(RegistryFriendlyByteBuf b) {
            return new DistantGunshotPayload(b.readResourceLocation(), b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat(), b.readFloat());
        }

        @Override public void encode(RegistryFriendlyByteBuf b, DistantGunshotPayload p) {
            b.writeResourceLocation(p.dimension); b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z); b.writeFloat(p.volume); b.writeFloat(p.pitch);
        }
    };

    /**
     * This also runs on decode, so out-of-range wire data throws. Each axis is capped at
     * 30,000,000, volume must lie in 0 to 1 inclusive and pitch must be finite and positive.
     */
    public DistantGunshotPayload {
        if (!Double.isFinite(x + y + z) || Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) > 30_000_000.0D)
            throw new IllegalArgumentException("Invalid distant gunshot");
        if (!Float.isFinite(volume) || volume < 0.0F || volume > 1.0F) throw new IllegalArgumentException("Invalid distant gunshot");
        if (!Float.isFinite(pitch) || pitch <= 0.0F) throw new IllegalArgumentException("Invalid distant gunshot");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
