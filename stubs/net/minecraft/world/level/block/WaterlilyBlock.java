// Stand-in for Minecraft: net.minecraft.world.level.block.WaterlilyBlock, members the mod calls only.
package net.minecraft.world.level.block;

public class WaterlilyBlock extends BushBlock {
    public WaterlilyBlock(Properties properties) {
        super(properties);
    }
}
