// Stand-in for Minecraft: net.minecraft.world.phys.AABB, members the mod calls only.
package net.minecraft.world.phys;

public class AABB {
}
