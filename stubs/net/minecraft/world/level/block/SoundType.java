// Stand-in for Minecraft: net.minecraft.world.level.block.SoundType, members the mod calls only.
package net.minecraft.world.level.block;

public class SoundType {
}
