// Stand-in for Minecraft: net.minecraft.client.renderer.ShaderInstance, members the mod calls only.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
