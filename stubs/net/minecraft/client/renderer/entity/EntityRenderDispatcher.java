// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderDispatcher, records the entities drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final EntityRenderer renderer = new EntityRenderer();
    public final List<Entity> rendered = new ArrayList<>();

    public boolean shouldRender(Entity entity, Frustum frustum, double x, double y, double z) {
        return renderer.shouldRender(entity, frustum, x, y, z);
    }

    /**
     * Only records the entity; unlike Minecraft, nothing is written to the buffers.
     */
    public void render(Entity entity, double x, double y, double z, float yRot, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        rendered.add(entity);
    }
}
