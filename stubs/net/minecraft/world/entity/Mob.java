// Stand-in for Minecraft: net.minecraft.world.entity.Mob, members the mod calls only.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
