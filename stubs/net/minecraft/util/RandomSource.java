// Stand-in for Minecraft: net.minecraft.util.RandomSource, members the mod calls only.
package net.minecraft.util;

public interface RandomSource {
}
