// Stand-in for Minecraft: net.minecraft.world.level.material.MapColor, members the mod calls only.
package net.minecraft.world.level.material;

public class MapColor {
}
