// Stand-in for Minecraft: net.minecraft.world.level.block.AzaleaBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class AzaleaBlock extends BushBlock {
    public AzaleaBlock(Properties properties) {
        super(properties);
    }
}
