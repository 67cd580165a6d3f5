// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.DoubleBlockHalf, members the mod calls only.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}
