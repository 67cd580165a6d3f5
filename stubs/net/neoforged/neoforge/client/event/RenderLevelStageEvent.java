// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RenderLevelStageEvent, members the mod calls only.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

/**
 * Stage is an enum of four stages here, while NeoForge's Stage is a class with more stages, such
 * as AFTER_SKY.
 */
public class RenderLevelStageEvent extends Event {
    /** The stages in the order the level renderer reaches them. */
    public enum Stage { AFTER_ENTITIES, AFTER_BLOCK_ENTITIES, AFTER_PARTICLES, AFTER_LEVEL }

    private final Stage stage;
    private final PoseStack poseStack;
    private final Matrix4f projectionMatrix;
    private final DeltaTracker partialTick;
    private final Camera camera;
    private final Frustum frustum;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Matrix4f projectionMatrix, DeltaTracker partialTick,
            Camera camera, Frustum frustum) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.projectionMatrix = projectionMatrix;
        this.partialTick = partialTick;
        this.camera = camera;
        this.frustum = frustum;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return poseStack; }

    public Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public DeltaTracker getPartialTick() { return partialTick; }

    public Camera getCamera() { return camera; }

    public Frustum getFrustum() { return frustum; }
}
