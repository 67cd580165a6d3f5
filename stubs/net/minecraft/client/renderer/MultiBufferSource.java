// Stand-in for Minecraft: net.minecraft.client.renderer.MultiBufferSource, members the mod calls only.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
