// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureManager, members the mod calls only.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
