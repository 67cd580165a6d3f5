// Stand-in for Minecraft: net.minecraft.nbt.visitors.CollectFields, members the mod calls only.
package net.minecraft.nbt.visitors;

public class CollectFields {
}
