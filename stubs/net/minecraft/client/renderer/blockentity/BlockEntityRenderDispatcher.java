// Stand-in for Minecraft: net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher, renderers by block entity class.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    public final Map<Class<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        // Looked up by class here; Minecraft keys renderers by block entity type.
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getClass());
    }
}
