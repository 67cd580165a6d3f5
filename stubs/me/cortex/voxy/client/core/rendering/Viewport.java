// Stand-in for Voxy: me.cortex.voxy.client.core.rendering.Viewport, members the mod calls only.
package me.cortex.voxy.client.core.rendering;

import org.joml.Matrix4f;

public class Viewport<A extends Viewport<A>> {
    public int width;
    public int height;
    public final Matrix4f MVP = new Matrix4f();
    public double cameraX;
    public double cameraY;
    public double cameraZ;
}
