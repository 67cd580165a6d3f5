// Stand-in for Minecraft: net.minecraft.world.level.block.MultifaceBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class MultifaceBlock extends Block {
    public MultifaceBlock(Properties properties) {
        super(properties);
    }
}
