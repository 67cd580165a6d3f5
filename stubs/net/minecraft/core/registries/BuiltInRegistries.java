// Stand-in for Minecraft: net.minecraft.core.registries.BuiltInRegistries, members the mod calls only.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
