// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientChunkCache, the chunks the client holds.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    @Override
    public LevelChunk getChunkNow(int x, int z) { return chunks.get(ChunkPos.asLong(x, z)); }

    /** load true makes an empty chunk where none is held, as if it had been received. */
    @Override
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk == null && load) {
            chunk = new LevelChunk(level, new ChunkPos(x, z));
            chunks.put(ChunkPos.asLong(x, z), chunk);
        }
        return chunk;
    }
}
