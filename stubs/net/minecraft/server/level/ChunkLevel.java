// Stand-in for Minecraft: net.minecraft.server.level.ChunkLevel, members the mod calls only.
package net.minecraft.server.level;

public class ChunkLevel {
}
