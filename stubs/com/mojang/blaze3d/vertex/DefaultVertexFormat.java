// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.vertex.DefaultVertexFormat, members the mod calls only.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("Position", "Color");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("Position", "UV0", "Color");
    public static final VertexFormat PARTICLE = new VertexFormat("Position", "UV0", "Color", "UV2");
}
