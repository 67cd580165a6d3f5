// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockBehaviour, members the mod calls only.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
}
