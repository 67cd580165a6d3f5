// Stand-in for Minecraft: net.minecraft.tags.FluidTags, members the mod calls only.
package net.minecraft.tags;

public class FluidTags {
}
