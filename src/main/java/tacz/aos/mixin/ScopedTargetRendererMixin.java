/*
 * Raises the target block renderer's view distance to the configured maximum while scoped, except
 * during the shadow pass.
 */
package tacz.aos.mixin;

import com.tacz.guns.client.renderer.block.TargetRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tacz.aos.client.ScopedRendering;
import tacz.aos.client.ShaderCompat;
import tacz.aos.config.ServerConfig;

@Mixin(value = TargetRenderer.class, remap = false)
public abstract class ScopedTargetRendererMixin {
	@Inject(method = "getViewDistance", at = @At("RETURN"), cancellable = true)
	private void tacz_aos$distance(CallbackInfoReturnable<Integer> result) {
		// Extend the target view distance while scoped, outside the shadow pass.
		if (ScopedRendering.active() && !ShaderCompat.shadowPass()) {
			// Math.max only widens the distance: a base of 64 with a maximum of 512 gives 512, and
			// a base above the maximum is kept.
			result.setReturnValue(Math.max(result.getReturnValue(),
					ServerConfig.current().maxDistance()));
		}
	}
}
