// Stand-in for Minecraft: net.minecraft.world.entity.EquipmentSlot, members the mod calls only.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
