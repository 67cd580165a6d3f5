// Stand-in for Minecraft: net.minecraft.world.level.block.LeavesBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) {
        super(properties);
    }
}
