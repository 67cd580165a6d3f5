// Stand-in for Minecraft: net.minecraft.client.gui.Font, a fixed-width metric (6 GUI pixels a character).
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.length() * 6; }
}
