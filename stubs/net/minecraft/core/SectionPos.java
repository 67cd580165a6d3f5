// Stand-in for Minecraft: net.minecraft.core.SectionPos, members the mod calls only.
package net.minecraft.core;

public class SectionPos {
    public static long asLong(int x, int y, int z) {
        return (x & 0x3FFFFFL) << 42 | (z & 0x3FFFFFL) << 20 | (y & 0xFFFFFL);
    }

    public static int x(long packed) { return (int) (packed >> 42); }
    public static int y(long packed) { return (int) (packed << 44 >> 44); }
    public static int z(long packed) { return (int) (packed << 22 >> 42); }
}
