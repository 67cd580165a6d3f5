// Stand-in for Minecraft: net.minecraft.world.level.block.LiquidBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
}
