// Stand-in for Minecraft: net.minecraft.world.level.block.BaseFireBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties);
    }
}
