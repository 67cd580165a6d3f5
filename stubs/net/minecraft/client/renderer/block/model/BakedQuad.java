// Stand-in for Minecraft: net.minecraft.client.renderer.block.model.BakedQuad, four vertices packed as ints.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
    private final int[] vertices;

    public BakedQuad(int[] vertices) {
        this.vertices = vertices;
    }

    public int[] getVertices() { return vertices; }
}
