// Stand-in for Minecraft: net.minecraft.util.Mth, members the mod calls only.
package net.minecraft.util;

public class Mth {
}
