// Stand-in for Minecraft: net.minecraft.client.renderer.texture.OverlayTexture, members the mod calls only.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates u = 0, v = 10. */
    public static final int NO_OVERLAY = 10 << 16;
}
