// Stand-in for Minecraft: net.minecraft.nbt.StringTag, members the mod calls only.
package net.minecraft.nbt;

public class StringTag {
}
