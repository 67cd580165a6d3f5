/*
 * Sends the client a list of target blocks for one dimension, each with a position, a block state,
 * an int light value and a compound NBT tag. The compact constructor and decode both enforce the
 * limits: at most 64 targets, 8 KiB per tag and 32 KiB of tag data in total. Decode applies the
 * per-tag limit while reading through NbtAccounter. It then builds the payload through the
 * constructor, which rechecks the block type, the lower half, the horizontal bounds and the sizes.
 */
package tacz.aos.network;

import com.tacz.guns.block.TargetBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Server -> client list of target blocks with their states, light and tag data. */
public record ScopeBlockTargetsPayload(ResourceLocation dimension, List<Target> targets) implements CustomPacketPayload {
    public static final int MAX_TARGETS = 64;
    public static final int MAX_TAG_BYTES = 8 * 1024;
    public static final int MAX_TOTAL_TAG_BYTES = 32 * 1024;

    /**
     * Each target keeps an immutable copy of its position and its own copy of the tag, so later
     * changes to the caller's objects do not reach the payload.
     */
    public record Target(BlockPos pos, BlockState state, int light, CompoundTag data) {
        public Target {
            pos = pos.immutable();
            data = data.copy();
        }
    }

    public ScopeBlockTargetsPayload {
        // List.copyOf gives an unmodifiable snapshot and throws on null elements, and it runs
        // before the size limit is checked.
        targets = List.copyOf(targets);
        long total = 0L;
        if (targets.size() > MAX_TARGETS)
            throw new IllegalArgumentException("Too many block targets");

        for (Target target : targets) {
            // A target passes only if its block is a TargetBlock in the LOWER half and its X and Z
            // lie within ±30,000,000. The long casts keep Math.abs from overflowing at
            // Integer.MIN_VALUE. The running total is added inside the condition, so four
            // 8,192-byte tags reach exactly 32,768 and pass, while any further byte fails.
            if (!(target.state.getBlock() instanceof TargetBlock)
                    || target.state.getValue(TargetBlock.HALF) != DoubleBlockHalf.LOWER
                    || Math.abs((long) target.pos.getX()) > 30_000_000L
                    || Math.abs((long) target.pos.getZ()) > 30_000_000L
                    || target.data.sizeInBytes() > MAX_TAG_BYTES
                    || (total += target.data.sizeInBytes()) > MAX_TOTAL_TAG_BYTES)
                throw new IllegalArgumentException("Invalid block target");
        }
    }

    public static final CustomPacketPayload.Type<ScopeBlockTargetsPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "scope_block_targets"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScopeBlockTargetsPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ScopeBlockTargetsPayload decode(RegistryFriendlyByteBuf b) {
                    ResourceLocation dim = b.readResourceLocation();
                    int count = b.readVarInt();
                    // Checks the count before any target is read, so the loop never runs more than
                    // 64 times.
                    if (count < 0 || count > MAX_TARGETS)
                        throw new IllegalArgumentException("Too many block targets");
                    List<Target> result = new ArrayList<>();
                    long total = 0L;
                    for (int i = 0; i < count; i++) {
                        BlockPos pos = b.readBlockPos();
                        BlockState state = Block.stateById(b.readVarInt());
                        int light = b.readInt();
                        // Reading fails once the tag exceeds MAX_TAG_BYTES as counted by the
                        // accounter. Anything that is not a compound tag, including null, is
                        // rejected next, and so is a running total above 32 KiB.
                        Tag decoded = b.readNbt(NbtAccounter.create(MAX_TAG_BYTES));
                        if (!(decoded instanceof CompoundTag compound)
                                || (total += compound.sizeInBytes()) > MAX_TOTAL_TAG_BYTES)
                            throw new IllegalArgumentException("Invalid block target metadata");
                        result.add(new Target(pos, state, light, compound));
                    }
                    return new ScopeBlockTargetsPayload(dim, result);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf b, ScopeBlockTargetsPayload p) {
                    b.writeResourceLocation(p.dimension);
                    b.writeVarInt(p.targets.size());
                    for (Target target : p.targets) {
                        b.writeBlockPos(target.pos);
                        // Sends the state as its numeric id from Block.getId, and decode restores
                        // it with Block.stateById, so both sides must share the same state id
                        // mapping.
                        b.writeVarInt(Block.getId(target.state));
                        b.writeInt(target.light);
                        b.writeNbt(target.data);
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
