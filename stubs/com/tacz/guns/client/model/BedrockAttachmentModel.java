// Stand-in for the guns mod: com.tacz.guns.client.model.BedrockAttachmentModel, members the mod calls only.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

/** A scope or sight model; its ocular nodes are drawn as flat faces, the ocular mask as a fan. */
public class BedrockAttachmentModel {
    private static final int RING = 16;
    private final boolean scope;
    private float scopeViewRadiusModifier;
    private List<List<BedrockPart>> ocularNodePaths;
    private List<Boolean> isScopeOcular;

    public BedrockAttachmentModel(boolean scope, float scopeViewRadiusModifier,
            List<List<BedrockPart>> ocularNodePaths, List<Boolean> isScopeOcular) {
        this.scope = scope;
        this.scopeViewRadiusModifier = scopeViewRadiusModifier;
        this.ocularNodePaths = ocularNodePaths;
        this.isScopeOcular = isScopeOcular;
    }

    public boolean isScope() {
        return scope;
    }

    /**
     * Each node only adds its offset, in pixels at 16 to a block, so nodes are never rotated or
     * scaled here; parts in the guns mod also apply their own rotation.
     */
    private static void walk(PoseStack stack, List<BedrockPart> path) {
        for (BedrockPart part : path) stack.translate(part.x / 16f, part.y / 16f, part.z / 16f);
    }

    /** Draws the last node of the path as a face centred on it. */
    public void renderTempPart(PoseStack stack, ItemDisplayContext context, RenderType type, int light,
            int overlay, List<BedrockPart> path) {
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer consumer = buffers.getBuffer(type);
        stack.pushPose();
        walk(stack, path);
        BedrockPart node = path.get(path.size() - 1);
        float w = node.width / 32f, h = node.height / 32f;
        PoseStack.Pose pose = stack.last();
        consumer.addVertex(pose, -w, -h, 0).setUv(0, 1).setLight(light);
        consumer.addVertex(pose, w, -h, 0).setUv(1, 1).setLight(light);
        consumer.addVertex(pose, w, h, 0).setUv(1, 0).setLight(light);
        consumer.addVertex(pose, -w, h, 0).setUv(0, 0).setLight(light);
        stack.popPose();
    }

    /** Builds each ocular's mask: its centre first, then quads around the view radius. */
    public void renderOcularAndDivision(PoseStack stack, ItemDisplayContext context, RenderType type, int light,
            int overlay, boolean sightsOnly) {
        // The fan's vertices go into a builder that is never drawn, and type, light, overlay,
        // sightsOnly and the scope-ocular flags are ignored; the guns mod draws the ocular mask on
        // screen.
        float radius = 80f * scopeViewRadiusModifier;
        for (List<BedrockPart> path : ocularNodePaths) {
            BufferBuilder builder = new BufferBuilder(new ByteBufferBuilder(RING * 4 * 12), VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_COLOR);
            stack.pushPose();
            walk(stack, path);
            PoseStack.Pose pose = stack.last();
            for (int i = 0; i < RING; i++) {
                double a = 2 * Math.PI * i / RING, b = 2 * Math.PI * (i + 1) / RING;
                builder.addVertex(pose, 0, 0, 0);
                builder.addVertex(pose, (float) (radius * Math.cos(a)), (float) (radius * Math.sin(a)), 0);
                builder.addVertex(pose, (float) (radius * Math.cos(b)), (float) (radius * Math.sin(b)), 0);
                builder.addVertex(pose, 0, 0, 0);
            }
            stack.popPose();
        }
    }
}
