// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.BlockStateProperties, members the mod calls only.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half", DoubleBlockHalf.class);
}
