// Stand-in for Minecraft: net.minecraft.world.level.chunk.status.ChunkStatus, members the mod calls only.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    FULL
}
