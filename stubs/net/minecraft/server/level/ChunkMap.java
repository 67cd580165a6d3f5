// Stand-in for Minecraft: net.minecraft.server.level.ChunkMap, members the mod calls only.
package net.minecraft.server.level;

public class ChunkMap {
}
