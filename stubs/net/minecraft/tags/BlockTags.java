// Stand-in for Minecraft: net.minecraft.tags.BlockTags, members the mod calls only.
package net.minecraft.tags;

public class BlockTags {
}
