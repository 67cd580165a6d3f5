// Stand-in for Minecraft: net.minecraft.world.phys.HitResult, members the mod calls only.
package net.minecraft.world.phys;

public abstract class HitResult {
}
