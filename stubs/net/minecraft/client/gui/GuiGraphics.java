// Stand-in for Minecraft: net.minecraft.client.gui.GuiGraphics, members the mod calls only.
package net.minecraft.client.gui;

public class GuiGraphics {
}
