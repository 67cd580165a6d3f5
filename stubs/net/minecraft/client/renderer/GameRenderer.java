// Stand-in for Minecraft: net.minecraft.client.renderer.GameRenderer, members the mod calls or its mixins target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class GameRenderer {
    public static ShaderInstance particleShader;
    public static ShaderInstance positionColorShader;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance getParticleShader() { return particleShader; }

    public static ShaderInstance getPositionColorShader() { return positionColorShader; }

    public Camera getMainCamera() { return mainCamera; }

    public float getDepthFar() {
        return minecraft.options.getEffectiveRenderDistance() * 16 * 4.0F;
    }

    /** Sets the frame's projection; the world itself is drawn by the host's render events. */
    public void renderLevel(DeltaTracker deltaTracker) {
        float aspect = (float) minecraft.getWindow().width / minecraft.getWindow().height;
        RenderSystem.setProjectionMatrix(new Matrix4f().perspective(
                (float) Math.toRadians(minecraft.options.fov), aspect, 0.05F, getDepthFar()));
    }
}
