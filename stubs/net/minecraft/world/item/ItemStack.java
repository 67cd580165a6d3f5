// Stand-in for Minecraft: net.minecraft.world.item.ItemStack, members the mod calls only.
package net.minecraft.world.item;

public class ItemStack {
}
