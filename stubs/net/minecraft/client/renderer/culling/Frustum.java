// Stand-in for Minecraft: net.minecraft.client.renderer.culling.Frustum, members the mod calls only.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
