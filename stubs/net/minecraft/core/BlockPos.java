// Stand-in for Minecraft: net.minecraft.core.BlockPos, members the mod calls only.
package net.minecraft.core;

public class BlockPos {
}
