/*
 * Carries, for one dimension, a list of versioned mask regions, targets that each name the regions
 * they need, and new mask contents for a few of those regions. The canonical constructor enforces
 * every size limit and cross-reference rule. The stream codec builds its result through that
 * constructor, so bytes from the wire pass the same checks as values built in code. On the wire
 * the regions come first, and targets and updates then point at a region by its position in that
 * list rather than repeating its key.
 */
package tacz.aos.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import tacz.aos.occlusion.SectionMask;

/** Scope-view occlusion state: mask regions, targets with their required regions, and mask updates. */
public record ScopeOcclusionPayload(
    ResourceLocation dimension,
    List<Region> regions,
    List<Target> targets,
    List<Update> updates) implements CustomPacketPayload {

    public record Region(long key, long revision) {}

    public record Target(int id, UUID uuid, boolean admitted, List<Long> required) {
        /**
         * The required list is copied, and it may name at most MAX_REGIONS keys, the same cap as
         * the payload's own region list.
         */
        public Target { required = List.copyOf(required); if (required.size() > MAX_REGIONS) throw new IllegalArgumentException(); }
    }

    public record Update(long key, long revision, SectionMask mask) {}

    public static final CustomPacketPayload.Type<ScopeOcclusionPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_aos", "scope_occlusion"));
    public static final int MAX_REGIONS = 128;
    /**
     * Up to 128 regions may be listed by key and revision, but at most eight of them can carry a
     * full mask in one payload.
     */
    public static final int MAX_UPDATES = 8;

    public ScopeOcclusionPayload(ResourceLocation dimension, List<Region> regions, List<Target> targets, List<Update> updates) {
        // The lists are copied before the limits are checked, so a caller's list that changes
        // afterwards cannot undo the checks.
        regions = List.copyOf(regions);
        targets = List.copyOf(targets);
        updates = List.copyOf(updates);
        // The target cap is taken from ScopeTargetsPayload, so both packets allow the same 256
        // targets.
        if (regions.size() > MAX_REGIONS || targets.size() > ScopeTargetsPayload.MAX_TARGETS || updates.size() > MAX_UPDATES)
            throw new IllegalArgumentException("Occlusion packet limit");

        // Invariants are checked here, so decoded and directly built payloads are accepted or rejected alike.
        var keys = new HashMap<Long, Long>();
        // The map stores each region key with its revision. A repeated key makes put return the
        // earlier revision, so duplicates are rejected, as is any negative revision. Revision 0
        // passes this check.
        for (var r : regions) if (r.revision() < 0 || keys.put(r.key(), r.revision()) != null) throw new IllegalArgumentException("Invalid region");
        // Every key a target requires must be among this payload's regions; an empty required list
        // always passes.
        for (var t : targets) if (!keys.keySet().containsAll(t.required())) throw new IllegalArgumentException("Unknown required region");

        var changed = new HashSet<Long>();
        // An update is rejected if its revision is 0 or less, if its key is not a listed region
        // (get gives null, which never equals a revision), if its revision differs from the listed
        // one, or if its key was already updated. Example: with region (7, rev 3), the update (7,
        // 3) passes once, a second (7, 3) fails on changed.add, and (7, 2) fails the match. A
        // region listed with revision 0 can never be updated.
        for (var u : updates) if (u.revision() <= 0 || !Objects.equals(keys.get(u.key()), u.revision()) || !changed.add(u.key()))
            throw new IllegalArgumentException("Invalid update");
        this.dimension = dimension; this.regions = regions; this.targets = targets; this.updates = updates;
    }

    /** Reads a count and rejects it unless it lies between 0 and max. */
    private static int count(RegistryFriendlyByteBuf b, int max) {
        int n = b.readVarInt();
        // A negative max rejects every value, so count(b, rs.size() - 1) throws whenever the
        // region list is empty.
        if (n < 0 || n > max) throw new IllegalArgumentException("Invalid count");
        return n;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ScopeOcclusionPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override public ScopeOcclusionPayload decode(RegistryFriendlyByteBuf b) {
            var dim = b.readResourceLocation();
            var rs = new ArrayList<Region>(); int n = count(b, MAX_REGIONS);
            // Keys are read as fixed eight-byte longs and revisions as variable-length longs,
            // matching encode.
            for (int i = 0; i < n; i++) rs.add(new Region(b.readLong(), b.readVarLong()));
            var ts = new ArrayList<Target>(); n = count(b, ScopeTargetsPayload.MAX_TARGETS);
            for (int i = 0; i < n; i++) { int id = b.readVarInt(); var uuid = b.readUUID(); boolean admitted = b.readBoolean();
                var req = new ArrayList<Long>(); int k = count(b, MAX_REGIONS);
                // Each required entry is an index into the regions just read; bounding it by
                // rs.size() - 1 keeps rs.get in range before the index is turned back into a key.
                for (int j = 0; j < k; j++) req.add(rs.get(count(b, rs.size() - 1)).key());
                ts.add(new Target(id, uuid, admitted, req)); }
            var us = new ArrayList<Update>(); n = count(b, MAX_UPDATES);
            for (int i = 0; i < n; i++) { var region = rs.get(count(b, rs.size() - 1));
                // The solid mask is always read as exactly 64 longs, that is 4096 bits, one for
                // each cell number the plant entries allow.
                var bits = new ArrayList<Long>(); for (int j = 0; j < 64; j++) bits.add(b.readLong());
                int k = count(b, 4096); var plants = new HashMap<Integer, Integer>();
                for (int j = 0; j < k; j++) { int cell = b.readUnsignedShort(), state = b.readVarInt();
                    // Cells are read unsigned, must be below 4096 and may appear only once; put
                    // returns the earlier state for a repeated cell.
                    if (cell >= 4096 || plants.put(cell, state) != null) throw new IllegalArgumentException("Invalid plant"); }
                // The key and revision are copied from the indexed region, so a decoded update
                // always matches its region, and the constructor then rejects it only for revision
                // 0 or a second update to the same region.
                us.add(new Update(region.key(), region.revision(), new SectionMask(bits, plants))); }
            return new ScopeOcclusionPayload(dim, rs, ts, us);
        }

        @Override public void encode(RegistryFriendlyByteBuf b, ScopeOcclusionPayload p) {
            b.writeResourceLocation(p.dimension); b.writeVarInt(p.regions.size());
            // The map turns each key into its list position. Keys are unique and every required or
            // updated key is listed, because the constructor enforced this, so each later
            // indices.get finds its entry.
            var indices = new HashMap<Long, Integer>();
            for (int i = 0; i < p.regions.size(); i++) { var r = p.regions.get(i); indices.put(r.key(), i);
                b.writeLong(r.key()); b.writeVarLong(r.revision()); }
            b.writeVarInt(p.targets.size());
            for (var t : p.targets) { b.writeVarInt(t.id()); b.writeUUID(t.uuid()); b.writeBoolean(t.admitted());
                b.writeVarInt(t.required().size());
                for (long k : t.required()) b.writeVarInt(indices.get(k)); }
            b.writeVarInt(p.updates.size());
            // Only the region index is written for an update, and the reader restores key and
            // revision from it. The reader expects exactly 64 words of solid.
            for (var u : p.updates) { b.writeVarInt(indices.get(u.key())); for (long w : u.mask.solid()) b.writeLong(w);
                // Cells go out as shorts and are read back unsigned, which keeps the values 0 to
                // 4095 unchanged.
                b.writeVarInt(u.mask.plants().size()); u.mask.plants().forEach((cell, state) -> { b.writeShort(cell); b.writeVarInt(state); }); }
        }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
