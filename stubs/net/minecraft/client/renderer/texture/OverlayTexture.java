// Stand-in for Minecraft: net.minecraft.client.renderer.texture.OverlayTexture, members the mod calls only.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
