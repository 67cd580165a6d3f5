// Stand-in for Minecraft: net.minecraft.client.renderer.block.model.BakedQuad, members the mod calls only.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
