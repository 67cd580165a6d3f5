// Stand-in for Minecraft: net.minecraft.world.phys.shapes.VoxelShape, members the mod calls only.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
