// Stand-in for Minecraft: net.minecraft.world.item.CreativeModeTab, members the mod calls only.
package net.minecraft.world.item;

public class CreativeModeTab {
}
