// Stand-in for Minecraft: net.minecraft.world.entity.LivingEntity, members the mod calls only.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
