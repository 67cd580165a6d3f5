// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderer, members the mod calls only.
package net.minecraft.client.renderer.entity;

public class EntityRenderer {
}
