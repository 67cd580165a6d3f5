// Stand-in for Minecraft: net.minecraft.world.level.ChunkPos, members the mod calls only.
package net.minecraft.world.level;

public class ChunkPos {
}
