// Stand-in for Minecraft: net.minecraft.nbt.Tag, members the mod calls only.
package net.minecraft.nbt;

public interface Tag {
}
