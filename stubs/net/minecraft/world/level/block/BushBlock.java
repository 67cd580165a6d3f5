// Stand-in for Minecraft: net.minecraft.world.level.block.BushBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }
}
