// Stand-in for Minecraft: net.minecraft.client.renderer.RenderType, members the mod calls only.
package net.minecraft.client.renderer;

public abstract class RenderType extends RenderStateShard {
}
