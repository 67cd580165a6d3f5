// Stand-in for Minecraft: net.minecraft.nbt.NbtAccounter, members the mod calls only.
package net.minecraft.nbt;

public class NbtAccounter {
}
