// Stand-in for Minecraft: net.minecraft.world.phys.BlockHitResult, members the mod calls only.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
