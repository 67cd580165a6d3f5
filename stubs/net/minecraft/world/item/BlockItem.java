// Stand-in for Minecraft: net.minecraft.world.item.BlockItem, members the mod calls only.
package net.minecraft.world.item;

public class BlockItem extends Item {
}
