// Stand-in for Minecraft: net.minecraft.server.level.ChunkLevel, the ticket level constants.
package net.minecraft.server.level;

public class ChunkLevel {
    public static final int FULL_CHUNK_LEVEL = 33;
    public static final int ENTITY_TICKING_LEVEL = 31;
    public static final int RADIUS_AROUND_FULL_CHUNK = 11;
    public static final int MAX_LEVEL = FULL_CHUNK_LEVEL + RADIUS_AROUND_FULL_CHUNK;
}
