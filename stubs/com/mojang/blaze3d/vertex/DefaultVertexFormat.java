// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.vertex.DefaultVertexFormat, members the mod calls only.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
}
