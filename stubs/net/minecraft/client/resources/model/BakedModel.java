// Stand-in for Minecraft: net.minecraft.client.resources.model.BakedModel, members the mod calls only.
package net.minecraft.client.resources.model;

public class BakedModel {
}
