// Stand-in for Minecraft: net.minecraft.world.phys.EntityHitResult, members the mod calls only.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
