// Stand-in for Minecraft: net.minecraft.world.level.EmptyBlockGetter, members the mod calls only.
package net.minecraft.world.level;

public class EmptyBlockGetter {
}
