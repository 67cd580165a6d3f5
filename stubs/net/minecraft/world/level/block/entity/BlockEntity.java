// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BlockEntity, members the mod calls only.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
