// Stand-in for Minecraft: net.minecraft.world.level.entity.EntityTypeTest, members the mod calls only.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
}
