// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockState, members the mod calls only.
package net.minecraft.world.level.block.state;

public class BlockState {
}
