/*
 * Turns a depth-buffer sample and its clip-space x and y into a world position by inverse
 * projection and perspective divide, offset by the camera; background, out-of-range or non-finite
 * input yields null.
 */
package tacz.aos.scoping;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.joml.Vector4f;

public final class DepthProjection {
    private DepthProjection() {
    }

    public static Vec3 unproject(float depth, float clearDepth, float pixelX, float pixelY,
                                 boolean zeroToOneClip, Matrix4fc inverse, Vec3 camera) {
        if (!Float.isFinite(depth) || depth <= 0 || depth >= 1 || depth == clearDepth)
            return null;
        // Depth is remapped to -1..1 unless clip z already spans 0..1.
        Vector4f point = new Vector4f(pixelX, pixelY, zeroToOneClip ? depth : depth * 2 - 1, 1).mul(inverse);
        if (!Float.isFinite(point.w) || Math.abs(point.w) < 1.0E-10)
            return null;
        Vec3 result = camera.add(point.x / point.w, point.y / point.w, point.z / point.w);
        return Double.isFinite(result.lengthSqr()) ? result : null;
    }
}
