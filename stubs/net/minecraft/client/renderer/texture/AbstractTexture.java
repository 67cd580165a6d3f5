// Stand-in for Minecraft: net.minecraft.client.renderer.texture.AbstractTexture, a texture with a numeric id (no GL).
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public class AbstractTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();

    public int getId() { return id; }
}
