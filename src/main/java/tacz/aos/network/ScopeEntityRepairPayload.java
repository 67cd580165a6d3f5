/*
 * Carries a client's request to the server to repair up to eight entity references in one
 * dimension, each an int id paired with a UUID. ScopeNetworking passes it to
 * ScopeSubscriptions.INSTANCE.repair, and only when the sender is a ServerPlayer.
 */
package tacz.aos.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> server bounded entity repair request. */
public record ScopeEntityRepairPayload(ResourceLocation dimension, List<Target> targets)
        implements CustomPacketPayload {
    public static final int MAX_TARGETS = 8;
    public static final int INTERVAL_TICKS = 20;
    public static final int GRACE_TICKS = 8;

    /**
     * Pairs an int entity id, sent as a VarInt, with a UUID, and both are written for every
     * target.
     */
    public record Target(int id, UUID uuid) {}

    public ScopeEntityRepairPayload {
        // Rejects an empty list as well as one over MAX_TARGETS, so a valid request holds 1 to 8
        // targets. List.copyOf also makes the list unmodifiable and rejects null elements.
        targets = List.copyOf(targets);
        if (targets.isEmpty() || targets.size() > MAX_TARGETS)
            throw new IllegalArgumentException("Invalid repair request size");
    }

    public static final CustomPacketPayload.Type<ScopeEntityRepairPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "scope_entity_repair"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScopeEntityRepairPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ScopeEntityRepairPayload decode(RegistryFriendlyByteBuf b) {
                    ResourceLocation dimension = b.readResourceLocation();
                    int size = b.readVarInt();
                    // Validates the size before the ArrayList is sized, so a bad count never
                    // allocates or loops past eight entries. The constructor then repeats the same
                    // bounds.
                    if (size < 1 || size > MAX_TARGETS)
                        throw new IllegalArgumentException("Invalid repair request size");
                    List<Target> targets = new ArrayList<>(size);
                    for (int i = 0; i < size; i++)
                        targets.add(new Target(b.readVarInt(), b.readUUID()));
                    return new ScopeEntityRepairPayload(dimension, targets);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf b, ScopeEntityRepairPayload p) {
                    b.writeResourceLocation(p.dimension);
                    b.writeVarInt(p.targets.size());
                    for (Target target : p.targets) {
                        b.writeVarInt(target.id);
                        b.writeUUID(target.uuid);
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
