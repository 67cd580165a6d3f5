// Stand-in for Minecraft: net.minecraft.world.level.material.PushReaction, members the mod calls only.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
