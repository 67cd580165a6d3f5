// Stand-in for Minecraft: net.minecraft.world.level.chunk.storage.ChunkStorage, stored chunk tags by position, read back by its chunk scanner.
package net.minecraft.world.level.chunk.storage;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class ChunkStorage {
    private final Map<ChunkPos, CompoundTag> stored = new ConcurrentHashMap<>();

    /** Stores a chunk's tag, as saving the chunk does. */
    public CompletableFuture<Void> write(ChunkPos pos, CompoundTag tag) {
        stored.put(pos, tag.copy());
        return CompletableFuture.completedFuture(null);
    }

    /** Hands the stored tag of a chunk to the visitor; a chunk never stored is not visited. */
    public ChunkScanAccess chunkScanner() {
        return (pos, visitor) -> {
            CompoundTag tag = stored.get(pos);
            if (tag != null) visitor.visitRoot(tag);
            return CompletableFuture.completedFuture(null);
        };
    }
}
