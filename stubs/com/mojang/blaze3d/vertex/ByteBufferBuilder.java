// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.vertex.ByteBufferBuilder, members the mod calls only.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public final int capacity;
    public boolean closed;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public void close() {
        closed = true;
    }
}
