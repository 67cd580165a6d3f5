// Stand-in for Minecraft: net.minecraft.world.level.block.SugarCaneBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class SugarCaneBlock extends Block {
    public SugarCaneBlock(Properties properties) {
        super(properties);
    }
}
