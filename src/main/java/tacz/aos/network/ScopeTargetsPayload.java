/*
 * Carries poses for up to 256 targets in one dimension, together with an interval that must lie
 * between 2 and 20 inclusive. The codec writes and reads each target's eleven fields in one fixed
 * order. Decoding ends in the constructor, which copies the list and rejects bad bounds or poses,
 * so decoded payloads meet the same rules as payloads built directly. MAX_TARGETS also caps the
 * targets in ScopeOcclusionPayload.
 */
package tacz.aos.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Scope target poses sent with a lease interval between 2 and 20. */
public record ScopeTargetsPayload(ResourceLocation dimension, int interval, List<Target> targets) implements CustomPacketPayload {
    public record Target(int id, UUID uuid, double x, double y, double z, float yaw, float pitch, float headYaw, float bodyYaw, int light, boolean extra) {}

    public static final CustomPacketPayload.Type<ScopeTargetsPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "scope_targets"));

    public static final int MAX_TARGETS = 256;

    public static final StreamCodec<RegistryFriendlyByteBuf, ScopeTargetsPayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public ScopeTargetsPayload decode(RegistryFriendlyByteBuf buf) {
                var dimension = buf.readResourceLocation();
                int interval = buf.readVarInt();
                int size = buf.readVarInt();
                // The bounds are checked before the list is created, so a negative or oversized
                // count fails before it can size an ArrayList. The constructor checks the interval
                // again.
                if (interval < 2 || interval > 20 || size < 0 || size > MAX_TARGETS)
                    throw new IllegalArgumentException("Invalid scope lease bounds");
                var targets = new ArrayList<Target>(size);
                // Java evaluates the arguments left to right, so the reads follow the Target
                // component order and must mirror encode: id as a varint, the UUID, three doubles,
                // four floats, light as a fixed four-byte int, then the boolean.
                for (int i = 0; i < size; i++)
                    targets.add(new Target(buf.readVarInt(), buf.readUUID(), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readBoolean()));
                return new ScopeTargetsPayload(dimension, interval, targets);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ScopeTargetsPayload payload) {
                buf.writeResourceLocation(payload.dimension);
                buf.writeVarInt(payload.interval);
                buf.writeVarInt(payload.targets.size());
                for (var target : payload.targets) {
                    buf.writeVarInt(target.id);
                    buf.writeUUID(target.uuid);
                    buf.writeDouble(target.x);
                    buf.writeDouble(target.y);
                    buf.writeDouble(target.z);
                    buf.writeFloat(target.yaw);
                    buf.writeFloat(target.pitch);
                    buf.writeFloat(target.headYaw);
                    buf.writeFloat(target.bodyYaw);
                    buf.writeInt(target.light);
                    buf.writeBoolean(target.extra);
                }
            }
        };

    public ScopeTargetsPayload(ResourceLocation dimension, int interval, List<Target> targets) {
        // The list is copied before it is checked, so later changes to the caller's list cannot
        // slip past the checks.
        targets = List.copyOf(targets);
        if (interval < 2 || interval > 20 || targets.size() > MAX_TARGETS)
            throw new IllegalArgumentException("Invalid scope lease bounds");
        // The sum of the seven components is not finite when any one of them is NaN or infinite;
        // for example, a NaN pitch makes the whole sum NaN. After that, only x and z are limited
        // to 30,000,000 in magnitude, and y, light and extra get no range check.
        for (var target : targets)
            if (!Double.isFinite(target.x + target.y + target.z + target.yaw + target.pitch + target.headYaw + target.bodyYaw)
                || Math.abs(target.x) > 30_000_000 || Math.abs(target.z) > 30_000_000)
                throw new IllegalArgumentException("Invalid scope pose");
        this.dimension = dimension;
        this.interval = interval;
        this.targets = targets;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
