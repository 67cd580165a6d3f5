// Stand-in for Minecraft: net.minecraft.world.entity.ExperienceOrb, members the mod calls only.
package net.minecraft.world.entity;

public class ExperienceOrb extends Entity {
}
