// Stand-in for Minecraft: net.minecraft.world.level.material.MapColor, members the mod calls only.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public final int id;
    public final int col;

    public MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
