// Stand-in for Minecraft: net.minecraft.core.RegistryAccess, members the mod calls only.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() { };
}
