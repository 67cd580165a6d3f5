/*
 * Keeps one depth texture capture for the current frame. beginFrame clears it, and capture stores
 * the texture, size, a copy of the matrix, depth convention, clear value, eye and level. current
 * returns the capture only in the same level, outside the shadow pass and for a matching eye.
 * applied and applications count uses since the last beginFrame.
 */
package tacz.aos.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class VoxyTerrainOcclusion {
    public record Depth(int texture, int width, int height, Matrix4f mvp,
            boolean zeroToOne, float clear) {}

    private static Depth depth;
    private static ClientLevel level;
    private static Vec3 camera;
    private static int applied;

    private VoxyTerrainOcclusion() {}

    public static void beginFrame() {
        depth = null;
        level = null;
        camera = null;
        applied = 0;
    }

    public static void capture(int texture, int width, int height, Matrix4f mvp,
            Vec3 eye, boolean zeroToOne, float clear) {
        if (ShaderCompat.shadowPass() || texture == 0 || width <= 0 || height <= 0) {
            return;
        }
        level = Minecraft.getInstance().level;
        camera = eye;
        depth = new Depth(texture, width, height, new Matrix4f(mvp), zeroToOne, clear);
    }

    static Depth current(Vec3 eye) {
        Minecraft mc = Minecraft.getInstance();
        return depth != null && !ShaderCompat.shadowPass()
                && level == mc.level && level != null
                && camera.distanceToSqr(eye) < 1.0E-8
                ? depth : null;
    }

    static void applied() {
        applied++;
    }

    public static int applications() {
        return applied;
    }
}
