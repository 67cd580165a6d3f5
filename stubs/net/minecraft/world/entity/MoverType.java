// Stand-in for Minecraft: net.minecraft.world.entity.MoverType, the members the mod's mixins name.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
