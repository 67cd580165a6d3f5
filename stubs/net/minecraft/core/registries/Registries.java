// Stand-in for Minecraft: net.minecraft.core.registries.Registries, members the mod calls only.
package net.minecraft.core.registries;

public class Registries {
}
