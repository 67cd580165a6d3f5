// Stand-in for Minecraft: net.minecraft.world.level.block.VineBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class VineBlock extends Block {
    public VineBlock(Properties properties) {
        super(properties);
    }
}
