/*
 * Carries a range sample from server to client for one dimension: an eye position, a unit aim
 * direction, a distance, and optional wind and humidity readings. The codec writes the fields in
 * declaration order and decode reads them in the same order. Decoding passes through the compact
 * constructor, so an out-of-range packet is rejected with IllegalArgumentException when it is
 * received.
 */
package tacz.aos.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Server -> client validated range sample. */
public record RangePayload(ResourceLocation dimension, Vec3 eye, Vec3 direction,
                           float distance, boolean windEnabled, float windX, float windZ,
                           boolean humidityEnabled, float humidity)
        implements CustomPacketPayload {
    /**
     * Marks wind and humidity as disabled and sets their values to zero, which passes the wind and
     * humidity checks.
     */
    public RangePayload(ResourceLocation dimension, Vec3 eye, Vec3 direction, float distance) {
        this(dimension, eye, direction, distance, false, 0f, 0f, false, 0f);
    }

    public static final CustomPacketPayload.Type<RangePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("tacz_aos", "range"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RangePayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public RangePayload decode(RegistryFriendlyByteBuf buf) {
                    return new RangePayload(buf.readResourceLocation(),
                            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                            new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat()),
                            buf.readFloat(), buf.readBoolean(), buf.readFloat(), buf.readFloat(),
                            buf.readBoolean(), buf.readFloat());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, RangePayload value) {
                    buf.writeResourceLocation(value.dimension());
                    buf.writeDouble(value.eye.x);
                    buf.writeDouble(value.eye.y);
                    buf.writeDouble(value.eye.z);
                    // The direction is narrowed to float on the wire while the eye stays double.
                    // Rounding a unit vector to float shifts its squared length by far less than
                    // the constructor's 0.001 tolerance, so a valid direction still decodes.
                    buf.writeFloat((float) value.direction.x);
                    buf.writeFloat((float) value.direction.y);
                    buf.writeFloat((float) value.direction.z);
                    buf.writeFloat(value.distance);
                    buf.writeBoolean(value.windEnabled); buf.writeFloat(value.windX); buf.writeFloat(value.windZ);
                    buf.writeBoolean(value.humidityEnabled); buf.writeFloat(value.humidity);
                }
            };

    public RangePayload {
        // Accepted ranges are a direction whose squared length is within 0.001 of 1, a distance
        // from -1 to 16,384, and humidity from 0 to 100. Wind speed, taken as hypot(windX, windZ),
        // may be at most 30 plus a small slack for float error; windX 18 and windZ 24 give exactly
        // 30. Wind and humidity are checked even when their enabled flag is false.
        if (!Double.isFinite(eye.x + eye.y + eye.z) || !Double.isFinite(direction.lengthSqr())
                || Math.abs(direction.lengthSqr() - 1.0D) > 0.001D || !Float.isFinite(distance)
                || distance < -1f || distance > 16_384f
                || !Float.isFinite(windX) || !Float.isFinite(windZ)
                || Math.hypot(windX, windZ) > 30.0001D
                || !Float.isFinite(humidity) || humidity < 0f || humidity > 100f)
            throw new IllegalArgumentException("Invalid range sample");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
