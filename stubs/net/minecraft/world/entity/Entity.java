// Stand-in for Minecraft: net.minecraft.world.entity.Entity, members the mod calls only.
package net.minecraft.world.entity;

public abstract class Entity {
}
