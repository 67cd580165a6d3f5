// Stand-in for Minecraft: net.minecraft.core.Direction, members the mod calls only.
package net.minecraft.core;

public enum Direction {
}
