// Stand-in for Minecraft: net.minecraft.world.level.block.HangingRootsBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class HangingRootsBlock extends Block {
    public HangingRootsBlock(Properties properties) {
        super(properties);
    }
}
