package tacz.aos.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tacz.aos.client.ScopedRendering;
import tacz.aos.client.ShaderCompat;
import tacz.aos.client.ShotTrails;
import tacz.aos.config.ServerConfig;

/**
 * Extends the far plane only while a scope is active or distant shot trails
 * exist, and never during the shadow pass.
 */
@Mixin(GameRenderer.class)
public abstract class ScopeFarPlaneMixin {
	@Inject(method = "getDepthFar", at = @At("RETURN"), cancellable = true)
	private void tacz_aos$scopedFarPlane(CallbackInfoReturnable<Float> callback) {
		// Math.max never shrinks a larger vanilla far plane. The 64-block margin lies beyond
		// maxDistance, so a maxDistance of 512 gives at least 576.
		if (!ShaderCompat.shadowPass() && (ScopedRendering.active() || ShotTrails.hasDistantTrails()))
			callback.setReturnValue(Math.max(callback.getReturnValue(), ServerConfig.current().maxDistance() + 64F));
	}
}
