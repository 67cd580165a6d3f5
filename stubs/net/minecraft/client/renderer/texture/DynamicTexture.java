// Stand-in for Minecraft: net.minecraft.client.renderer.texture.DynamicTexture, members the mod calls only.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
