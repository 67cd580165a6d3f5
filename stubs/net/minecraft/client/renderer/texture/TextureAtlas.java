// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureAtlas, members the mod calls only.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
