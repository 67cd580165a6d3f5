// Stand-in for Minecraft: net.minecraft.nbt.visitors.FieldSelector, members the mod calls only.
package net.minecraft.nbt.visitors;

public interface FieldSelector {
}
