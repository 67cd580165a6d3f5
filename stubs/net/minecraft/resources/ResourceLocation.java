// Stand-in for Minecraft: net.minecraft.resources.ResourceLocation, members the mod calls only.
package net.minecraft.resources;

public class ResourceLocation {
}
