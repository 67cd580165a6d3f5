/*
 * Batches up to 128 trail segments for one dimension, together with a localOnly flag. Each segment
 * travels as two varints, six doubles, a float and a boolean, and the decoder reads them back in
 * exactly the order encode writes them. The compact constructor copies the list and applies the
 * size cap. Both the decoder and the two-argument constructor pass through it, so every payload
 * obeys the cap.
 */
package tacz.aos.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import tacz.aos.trails.TrailSegment;

public record ShotTrailsPayload(ResourceLocation dimension, boolean localOnly, List<TrailSegment> segments) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShotTrailsPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "shot_trails"));

    public static final int MAX_SEGMENTS = 128;

    public static final StreamCodec<RegistryFriendlyByteBuf, ShotTrailsPayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public ShotTrailsPayload decode(RegistryFriendlyByteBuf buf) {
                var dimension = buf.readResourceLocation();
                boolean localOnly = buf.readBoolean();
                int count = buf.readVarInt();
                // The count is checked before the list is allocated, so a negative or oversized
                // value fails before it can size the ArrayList.
                if (count < 0 || count > MAX_SEGMENTS) throw new IllegalArgumentException("Invalid trail batch size");
                var segments = new ArrayList<TrailSegment>(count);
                for (int i = 0; i < count; i++) {
                    // The reads feed TrailSegment's constructor positionally: shot, step, the six
                    // coordinates from x0 to z1, speed, then terminal. They must stay in the same
                    // order as the writes in encode.
                    segments.add(new TrailSegment(
                        buf.readVarInt(), buf.readVarInt(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readFloat(), buf.readBoolean()));
                }
                return new ShotTrailsPayload(dimension, localOnly, segments);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ShotTrailsPayload payload) {
                buf.writeResourceLocation(payload.dimension());
                buf.writeBoolean(payload.localOnly());
                buf.writeVarInt(payload.segments().size());
                for (var s : payload.segments()) {
                    // Varints keep small non-negative values short, but a negative shot or step
                    // takes five bytes.
                    buf.writeVarInt(s.shot());
                    buf.writeVarInt(s.step());
                    buf.writeDouble(s.x0()); buf.writeDouble(s.y0()); buf.writeDouble(s.z0());
                    buf.writeDouble(s.x1()); buf.writeDouble(s.y1()); buf.writeDouble(s.z1());
                    buf.writeFloat(s.speed());
                    buf.writeBoolean(s.terminal());
                }
            }
        };

    /**
     * Payloads built through this constructor always have localOnly set to false.
     */
    public ShotTrailsPayload(ResourceLocation dimension, List<TrailSegment> segments) {
        this(dimension, false, segments);
    }

    public ShotTrailsPayload {
        // The list is copied before the cap is checked, and the record keeps that copy rather than
        // the caller's list.
        segments = List.copyOf(segments);
        if (segments.size() > MAX_SEGMENTS) throw new IllegalArgumentException("Invalid trail batch size");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
