// Stand-in for the guns mod: com.tacz.guns.client.renderer.block.TargetRenderer, members the mod calls only.
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.block.entity.TargetBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

/** Drawing the target model is the engine's part and is left out. */
public class TargetRenderer implements BlockEntityRenderer<TargetBlockEntity> {
    @Override
    public void render(TargetBlockEntity target, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
    }

    public int getViewDistance() {
        return 64;
    }
}
