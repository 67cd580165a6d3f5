// Stand-in for Minecraft: net.minecraft.nbt.IntTag, members the mod calls only.
package net.minecraft.nbt;

public class IntTag {
}
