// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.vertex.BufferBuilder, a builder that stores its vertices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();

    /**
     * Ignores its byte buffer, mode and format, unlike Minecraft, which encodes vertices into the
     * bytes; in this stub each vertex is kept as an object.
     */
    public BufferBuilder(ByteBufferBuilder bytes, VertexFormat.Mode mode, VertexFormat format) {
    }

    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int r = 255, g = 255, b = 255, a = 255, u1, v1, u2, v2;
    }

    private Vertex last() {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building any vertex");
        return vertices.getLast();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        Vertex vertex = last();
        vertex.r = r;
        vertex.g = g;
        vertex.b = b;
        vertex.a = a;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        last().u1 = u;
        last().v1 = v;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        last().u2 = u;
        last().v2 = v;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = last();
        vertex.nx = x;
        vertex.ny = y;
        vertex.nz = z;
        return this;
    }
}
