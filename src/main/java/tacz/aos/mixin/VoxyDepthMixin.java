/*
 * Reads back the terrain depth after the terrain pipeline finishes each run, and hands it to both
 * the occlusion and the visible-target systems.
 */
package tacz.aos.mixin;

import me.cortex.voxy.client.core.AbstractRenderPipeline;
import me.cortex.voxy.client.core.rendering.Viewport;

import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL11C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tacz.aos.client.VisibleTargetReporter;
import tacz.aos.client.VoxyTerrainOcclusion;

/**
 * Captures Voxy's terrain depth once its render pipeline has finished.
 */
@Pseudo
@Mixin(targets = "me.cortex.voxy.client.core.AbstractRenderPipeline", remap = false)
public abstract class VoxyDepthMixin {
	@Inject(method = "runPipeline", at = @At("RETURN"), require = 1)
	private void tacz_aos$terrainDepth(Viewport<?> viewport, int sourceFramebuffer, int width,
			int height, CallbackInfo ci) {
		// Both captures below use the same viewport, camera position, clip-depth flag and clear
		// depth, so they agree on projection.
		AbstractRenderPipeline pipeline = (AbstractRenderPipeline) (Object) this;
		// 37725 is GL_CLIP_DEPTH_MODE, 37727 is GL_ZERO_TO_ONE.
		VoxyTerrainOcclusion.capture(pipeline.fb.getDepthTex().id, viewport.width, viewport.height,
				viewport.MVP, new Vec3(viewport.cameraX, viewport.cameraY, viewport.cameraZ),
				GL11C.glGetInteger(37725) == 37727,
				pipeline.properties.clearDepth());
		// Unlike the occlusion capture, which takes the depth texture id, this one takes the
		// framebuffer id.
		VisibleTargetReporter.captureTerrain(pipeline.fb.framebuffer.id, viewport.width, viewport.height,
				viewport.MVP, new Vec3(viewport.cameraX, viewport.cameraY, viewport.cameraZ),
				GL11C.glGetInteger(37725) == 37727,
				pipeline.properties.clearDepth());
	}
}
