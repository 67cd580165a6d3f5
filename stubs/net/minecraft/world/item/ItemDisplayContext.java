// Stand-in for Minecraft: net.minecraft.world.item.ItemDisplayContext, members the mod calls only.
package net.minecraft.world.item;

public enum ItemDisplayContext {
}
