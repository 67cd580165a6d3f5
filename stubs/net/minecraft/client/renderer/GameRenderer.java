// Stand-in for Minecraft: net.minecraft.client.renderer.GameRenderer, members the mod calls only.
package net.minecraft.client.renderer;

public class GameRenderer {
}
