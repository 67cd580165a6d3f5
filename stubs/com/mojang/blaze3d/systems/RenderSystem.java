// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.systems.RenderSystem, render state held as plain fields.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public class RenderSystem {
    private static final Matrix4f projection = new Matrix4f();
    private static final Matrix4f modelView = new Matrix4f();
    private static float fogStart;
    private static float fogEnd = 1.0F;

    public static Matrix4f getProjectionMatrix() { return projection; }

    /**
     * Copies the matrix at once on any thread, whereas Minecraft queues the copy when called off
     * the render thread.
     */
    public static void setProjectionMatrix(Matrix4f matrix) { projection.set(matrix); }

    public static Matrix4f getModelViewMatrix() { return modelView; }

    public static float getShaderFogStart() { return fogStart; }

    public static void setShaderFogStart(float start) { fogStart = start; }

    public static float getShaderFogEnd() { return fogEnd; }

    public static void setShaderFogEnd(float end) { fogEnd = end; }
}
