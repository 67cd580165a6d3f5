// Stand-in for Minecraft: net.minecraft.world.level.block.Block, members the mod calls only.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Block extends BlockBehaviour {
}
