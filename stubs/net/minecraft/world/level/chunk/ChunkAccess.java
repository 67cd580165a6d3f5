// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkAccess, members the mod calls only.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
