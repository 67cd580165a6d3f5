// Stand-in for Minecraft: net.minecraft.client.gui.screens.Screen, named by the mod only.
package net.minecraft.client.gui.screens;

public class Screen {
}
