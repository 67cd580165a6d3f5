// Stand-in for Minecraft: net.minecraft.core.HolderLookup, members the mod calls only.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
