// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.vertex.VertexConsumer, members the mod calls only.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
