// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkSource, members the mod calls only.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource {
    public abstract LevelChunk getChunkNow(int x, int z);

    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    public LevelChunk getChunk(int x, int z, boolean load) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, load);
    }

    public boolean hasChunk(int x, int z) {
        return getChunkNow(x, z) != null;
    }
}
