// Stand-in for Minecraft: net.minecraft.world.phys.Vec3, members the mod calls only.
package net.minecraft.world.phys;

public class Vec3 {
}
