// Stand-in for Minecraft: net.minecraft.client.renderer.culling.Frustum, a view frustum test with joml.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class Frustum {
    private final FrustumIntersection intersection;
    private double camX, camY, camZ;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        intersection = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
    }

    public void prepare(double x, double y, double z) {
        camX = x;
        camY = y;
        camZ = z;
    }

    public boolean isVisible(AABB box) {
        return intersection.testAab((float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
                (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
