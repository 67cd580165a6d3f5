// Stand-in for Minecraft: net.minecraft.world.level.LightLayer, members the mod calls only.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
