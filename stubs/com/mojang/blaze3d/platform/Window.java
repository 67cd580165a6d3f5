// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.platform.Window, members the mod calls only.
package com.mojang.blaze3d.platform;

public class Window {
    public int width;
    public int height;
    public double guiScale = 2;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() { return height; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
