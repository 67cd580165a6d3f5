// Stand-in for Minecraft: net.minecraft.world.level.entity.EntityTickList, members the mod calls only.
package net.minecraft.world.level.entity;

public class EntityTickList {
}
