// Stand-in for Minecraft: net.minecraft.world.level.BlockGetter, members the mod calls only.
package net.minecraft.world.level;

public interface BlockGetter {
}
