// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.vertex.VertexFormat, members the mod calls only.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    public final List<String> elements;

    public VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    public enum Mode {
        QUADS
    }
}
