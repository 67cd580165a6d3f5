// Stand-in for Minecraft: net.minecraft.world.level.block.GrowingPlantBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class GrowingPlantBlock extends Block {
    public GrowingPlantBlock(Properties properties) {
        super(properties);
    }
}
