// Stand-in for Minecraft: net.minecraft.client.renderer.RenderStateShard, members the mod calls only.
package net.minecraft.client.renderer;

public class RenderStateShard {
}
