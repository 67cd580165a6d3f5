// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.vertex.PoseStack, members the mod calls only.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
