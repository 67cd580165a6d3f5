/*
 * Makes shouldRender return false for any entity that ScopedRendering.suppressExtra flags, and
 * defers to the normal check for all others.
 */
package tacz.aos.mixin;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tacz.aos.client.ScopedRendering;

/**
 * Skips rendering of entities that the scoped renderer marks as suppressed.
 */
@Mixin(EntityRenderer.class)
public abstract class ScopedEntityRendererMixin {
	@Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
	private void tacz_aos$hideExpiredExtra(Entity entity, Frustum frustum,
			double x, double y, double z, CallbackInfoReturnable<Boolean> callback) {
		// Returning false at HEAD cancels the frustum and distance checks, so a flagged entity is
		// hidden even when it is in view.
		if (ScopedRendering.suppressExtra(entity))
			callback.setReturnValue(false);
	}
}
