// Stand-in for Minecraft: net.minecraft.core.SectionPos, members the mod calls only.
package net.minecraft.core;

public class SectionPos {
}
