// Stand-in for Minecraft: net.minecraft.world.level.Level, members the mod calls only.
package net.minecraft.world.level;

public abstract class Level implements BlockGetter {
}
