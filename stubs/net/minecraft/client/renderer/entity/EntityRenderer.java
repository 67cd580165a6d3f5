// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderer, the culling check only.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class EntityRenderer {
    /** In range (64 times the box's mean size) and inside the frustum. */
    public boolean shouldRender(Entity entity, Frustum frustum, double x, double y, double z) {
        AABB box = entity.getBoundingBox();
        double range = (box.maxX - box.minX + box.maxY - box.minY + box.maxZ - box.minZ) / 3 * 64;
        double dx = entity.getX() - x, dy = entity.getY() - y, dz = entity.getZ() - z;
        return dx * dx + dy * dy + dz * dz < range * range && frustum.isVisible(box.inflate(0.5));
    }
}
