// Stand-in for Minecraft: net.minecraft.world.level.border.WorldBorder: a square centred on (centerX, centerZ).
package net.minecraft.world.level.border;

import net.minecraft.world.level.ChunkPos;

public class WorldBorder {
    /**
     * Nothing sets the center here, so it stays at 0,0; the game's WorldBorder has setCenter.
     */
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;


    public void setSize(double size) { this.size = size; }

    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }

    public boolean isWithinBounds(ChunkPos pos) {
        return isWithinBounds(pos.getMinBlockX(), pos.getMinBlockZ()) && isWithinBounds(pos.getMaxBlockX(), pos.getMaxBlockZ());
    }

    private boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }
}
