// Stand-in for Minecraft: net.minecraft.world.level.material.FluidState, members the mod calls only.
package net.minecraft.world.level.material;

public class FluidState {
}
