// Stand-in for Minecraft: net.minecraft.nbt.CompoundTag, members the mod calls only.
package net.minecraft.nbt;

public class CompoundTag {
}
