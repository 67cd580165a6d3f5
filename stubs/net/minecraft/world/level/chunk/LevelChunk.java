// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunk, members the mod calls only.
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
}
