// Stand-in for Minecraft: net.minecraft.world.InteractionHand, the hands an item is used with.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
