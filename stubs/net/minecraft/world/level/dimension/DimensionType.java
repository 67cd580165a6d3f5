// Stand-in for Minecraft: net.minecraft.world.level.dimension.DimensionType, members the mod calls only.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, int minY, int height) {
}
