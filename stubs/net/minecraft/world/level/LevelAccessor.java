// Stand-in for Minecraft: net.minecraft.world.level.LevelAccessor, members the mod calls only.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
