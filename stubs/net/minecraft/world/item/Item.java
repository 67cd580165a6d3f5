// Stand-in for Minecraft: net.minecraft.world.item.Item, members the mod calls only.
package net.minecraft.world.item;

public class Item {
}
